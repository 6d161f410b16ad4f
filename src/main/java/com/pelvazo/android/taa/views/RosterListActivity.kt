/*
 * Shows the rosters that the server returns in a scrolling list, with the token's subject as the
 * user name and buttons to leave or to open NewRosterActivity. onCreate builds the screen and
 * calls getRosters once. getRosters sends one authorized Volley GET, turns each array element into
 * a Roster appended to rosterList, and hands that list to a RosterRecyclerViewAdapter. Failures
 * appear in red in the feedback text. checkLogin runs on every onResume and finishes the activity
 * when Config.JWT is empty or the token reports itself expired.
 */
package com.pelvazo.android.taa.views

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.adapter.RosterRecyclerViewAdapter
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT
import com.pelvazo.android.taa.model.Roster
import java.sql.Timestamp
import org.json.JSONObject

class RosterListActivity : AppCompatActivity() {

    private  val jwt: JWT = JWT()
    private val rosterList = arrayListOf<Roster>()

    override fun onResume() {
        super.onResume()

        // This runs each time the screen comes to the front, including on return from
        // NewRosterActivity, so a token that has expired in the meantime closes this list.
        checkLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_roster_list)

        val exitBtn = findViewById<Button>(R.id.btnExit)
        val addRoster = findViewById<Button>(R.id.btnAddRoster)
        val rosterUsername = findViewById<TextView>(R.id.txtUsername)

        // buttons
        exitBtn.setOnClickListener { this.finish() }
        addRoster.setOnClickListener {
            startActivity(Intent(this, NewRosterActivity::class.java))
        }

        // authenticated user
        rosterUsername.text = jwt.subject
        // create a roster list
        this.getRosters()
    }

    private fun getRosters() {
        val rvRosters: RecyclerView = findViewById(R.id.rvRosters)
        val txtFeedback = findViewById<TextView>(R.id.txtFeedback)
        txtFeedback.setText(R.string.loading_rosters)

        // Each load creates a fresh queue, and both callbacks stop it once its single request has
        // answered, so its worker threads do not stay alive.
        val queue = Volley.newRequestQueue(this)
        val endpoint = Config.BASE_URL + "v1/rosters"

        val rostersRequest = object: JsonArrayRequest(
            Request.Method.GET,
            endpoint,
            null,
            { rosters ->
                queue.stop()

                if (Config.DEBUG) Log.d(Config.TAG, "ROSTERS: $rosters")

                // clear feedback text for error confirmation
                txtFeedback.text = ""

                for(i in 0 until rosters.length()) {
                    val r: JSONObject = rosters.getJSONObject(i)
                    val rs = Roster()

                    // Every element must carry id, name, startTime and endTime, because getLong
                    // and getString throw JSONException when a key is missing.
                    rs.id = r.getLong("id")
                    rs.name = r.getString("name")
                    // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss. The server text is
                    // therefore expected without seconds: yyyy-MM-dd HH:mm with :00 appended gives
                    // a full timestamp, and a value that already has seconds makes valueOf throw.
                    rs.startTime = Timestamp.valueOf(r.getString("startTime") + ":00")
                    rs.endTime = Timestamp.valueOf(r.getString("endTime") + ":00")

                    rosterList.add(rs)
                }

                // add them to the recycler view
                rvRosters.adapter = RosterRecyclerViewAdapter(this, rosterList)
                rvRosters.layoutManager = LinearLayoutManager(this)

            },
            { error ->
                queue.stop()
                Log.e(Config.TAG, "Loading roster list error: $error")
                txtFeedback.setTextColor(Color.RED)
                if (error.networkResponse != null) {
                    // A networkResponse means the server answered with an error status; its body
                    // is shown as text.
                    txtFeedback.text = String(error.networkResponse.data)
                } else {
                    txtFeedback.setText(R.string.network_error)
                }

            }) {
            // Volley calls this when it sends the request, so the Config.JWT current at that
            // moment goes out as a bearer token.
            override fun getHeaders(): MutableMap<String, String> {
                val headersMap: MutableMap<String, String> = HashMap()
                headersMap["Authorization"] = "Bearer " + Config.JWT
                return headersMap

            }
        }
        queue.add(rostersRequest)
    }

    private fun checkLogin() {
        // if JWT is not set exit the form
        // must exit it must not wait for calling activity
        if (Config.JWT == "") {
            if (Config.DEBUG) Log.d(Config.TAG, "JWT not set, exiting Roster List")
            finish()
        }

        // Both checks run in turn, and either one calls finish, which works from onResume without
        // waiting for the calling activity.
        if (jwt.isExpired) {
            if (Config.DEBUG)Log.d(Config.TAG, "JWT is expired, exiting NewStudent")
            finish()
        }
    }
}

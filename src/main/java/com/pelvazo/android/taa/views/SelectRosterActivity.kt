/*
 * Lets the user pick one of a day's rosters by name and then opens the screen for the action named
 * in the direction extra. onCreate fills the date field with today's date and calls getRosters.
 * getRosters sends an authorized GET for that day, stores the array in rostersJSON and feeds the
 * names to the auto-complete field. The search button repeats the load for whatever date was
 * typed. The select button accepts only a name found in rostersJSON, looks up its entry with
 * getObject, and starts the next activity with the roster's id, name, times and direction.
 * checkLogin runs on every onResume.
 */
package com.pelvazo.android.taa.views

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT
import com.pelvazo.android.taa.helper.Util
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

class SelectRosterActivity : AppCompatActivity() {

    private var autoCompleteTextView: AutoCompleteTextView? = null
    private val jwt: JWT = JWT()
    /**
     * Chooses the next activity in the select handler and is forwarded to that activity as an
     * extra.
     */
    private var direction: String = ""
    /**
     * Replaced by each successful load and read by the select handler and by getObject. Until the
     * first load answers it is an empty array, so any selection is rejected.
     */
    private var rostersJSON: JSONArray = JSONArray()

    override fun onResume() {
        super.onResume()

        checkLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_roster)
        val dev = findViewById<TextView>(R.id.txtDebug)
        val edtDate = findViewById<EditText>(R.id.edtDate)
        val btnSelect = findViewById<Button>(R.id.btnSelect)
        val btnSearch = findViewById<Button>(R.id.btnSearch)
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView)

        // getStringExtra returns null when the extra is missing, and toString on null gives the
        // text null. That text matches no branch of the when below, so the select button then does
        // nothing.
        direction = intent.getStringExtra("direction").toString()

        // Formats with the device's default locale and time zone, and the resulting text becomes
        // the last path segment of the rosters request.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val currentTime = sdf.format(Date())
        edtDate.setText(currentTime)

        if (Config.DEBUG) dev.text = "App: " + Config.APP_VERSION + "Checking " + direction + " for " + currentTime

        if (Config.DEBUG) Log.d(Config.TAG, dev.text.toString())

        this.getRosters(currentTime)

        btnSearch.setOnClickListener {
            // reload the rosters for the entered date
            this.getRosters(edtDate.text.toString())
        }

        // do the validation and redirect here
        btnSelect.setOnClickListener {

            // check if roster exists
            var exists: Boolean = false
            val selection: String = autoCompleteTextView?.text.toString()

            // Compares each name exactly and case-sensitively. The loop continues after a match,
            // so duplicate names still count as one valid choice.
            for (i in 0 until rostersJSON.length()) {
                val r: JSONObject = rostersJSON.getJSONObject(i)
                if (r.getString("name") == selection) {
                    exists = true
                }
            }

            if (!exists) {
                Util.toastie(this, "Invalid Roster Selection")
            } else {

                // exists has already confirmed a match, so getObject returns the first entry with
                // this name rather than its empty fallback. getString also turns a numeric id into
                // text.
                val obj: JSONObject = this.getObject(selection)
                val id: String = obj.getString("id")
                val startTime: String = obj.getString("startTime")
                val endTime: String = obj.getString("endTime")
                var nextIntent: Intent? = null

                // The in and out directions open the same activity, which receives direction to
                // tell them apart. Any other value leaves nextIntent null.
                when (direction) {
                    "in" -> nextIntent = Intent(this, CheckStudentActivity::class.java)
                    "out" -> nextIntent = Intent(this, CheckStudentActivity::class.java)
                    "breaks" -> nextIntent = Intent(this, BreakActivity::class.java)
                    "absent" -> nextIntent = Intent(this, LogAbsenceActivity::class.java)
                }

                if (nextIntent == null) return@setOnClickListener

                nextIntent.putExtra("rosterId", id)
                nextIntent.putExtra("name", selection)
                nextIntent.putExtra("startTime", startTime)
                nextIntent.putExtra("endTime", endTime)
                nextIntent.putExtra("direction", direction)
                startActivity(nextIntent)
                // Finishing right after the start means Back from the next screen does not return
                // to this roster choice.
                finish()
            }
        }
    }

    private fun checkLogin() {
        // if JWT is not set exit the form
        // must exit it must not wait for calling activity
        if (Config.JWT == "") {
            if (Config.DEBUG) Log.d(Config.TAG, "JWT not set, exiting Roster List")
            finish()
        }

        if (jwt.isExpired) {
            if (Config.DEBUG)Log.d(Config.TAG, "JWT is expired, exiting NewStudent")
            finish()
        }
    }

    private fun getRosters(day: String) {

        // disable selection until the rosters are loaded
        val btnSelect = findViewById<Button>(R.id.btnSelect)
        // Only the success callback re-enables the button, so it stays disabled after a failed
        // load.
        btnSelect.isEnabled = false

        val txtFeedback = findViewById<TextView>(R.id.txtFeedback)
        txtFeedback.setText(R.string.loading_rosters)

        val queue = Volley.newRequestQueue(this)
        val endpoint = Config.BASE_URL + "v1/rosters/day/$day"

        val rostersRequest = object: JsonArrayRequest(
            Request.Method.GET,
            endpoint,
            null,
            { rosters ->
                queue.stop()

                if (Config.DEBUG) Log.d(Config.TAG, "ROSTERS: $rosters")

                // clear feedback text for error confirmation
                txtFeedback.text = ""
                rostersJSON = rosters
                // There is one slot per array element, filled in order, so name i matches element
                // i of rostersJSON.
                val rosterNames = Array(rosters.length()) { "" }

                for (i in 0 until rosters.length()) {
                    val r: JSONObject = rosters.getJSONObject(i)
                    rosterNames[i] = r.getString("name")
                }

                // from json of names
                val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rosterNames)
                autoCompleteTextView?.threshold = 0
                autoCompleteTextView?.setAdapter(adapter)

                // auto show dropdown after click
                autoCompleteTextView?.setOnClickListener {
                    autoCompleteTextView?.showDropDown()
                }
                // performClick fires the listener set just above, so the dropdown with all names
                // opens as soon as the load finishes.
                autoCompleteTextView?.performClick()
                btnSelect.isEnabled = true
            },
            { error ->
                queue.stop()
                Log.e(Config.TAG, "Loading roster list error: $error")
                txtFeedback.setTextColor(Color.RED)
                if (error.networkResponse != null) {
                    txtFeedback.text = String(error.networkResponse.data)
                } else {
                    txtFeedback.setText(R.string.network_error)
                }

            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headersMap: MutableMap<String, String> = HashMap()
                headersMap["Authorization"] = "Bearer " + Config.JWT
                return headersMap

            }
        }
        queue.add(rostersRequest)
    }

    /**
     * A linear search that returns the first entry whose name equals the argument, or an empty
     * JSONObject when none does. Reading id from that empty object would throw JSONException.
     */
    private fun getObject(name: String): JSONObject {
        for (i in 0 until rostersJSON.length()) {
            val r: JSONObject = rostersJSON.getJSONObject(i)
            if (r.getString("name") == name) {
                return r
            }
        }
        return JSONObject()
    }
}

/*
 * Lists the students that the server returns and offers buttons to add a student or to leave.
 * onCreate stores the feedback text and recycler view in fields, shows the token's subject as the
 * user name, and calls getStudents once. getStudents sends one authorized Volley GET, builds a
 * Student for each array element it can read, and passes the collected list to a
 * StudentRecyclerViewAdapter. Errors appear in red in the feedback text. checkLogin runs on every
 * onResume and finishes the activity when Config.JWT is empty or the token reports itself expired.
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
import com.pelvazo.android.taa.adapter.StudentRecyclerViewAdapter
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT
import com.pelvazo.android.taa.model.Student
import java.time.LocalDate
import java.time.format.DateTimeParseException
import org.json.JSONException
import org.json.JSONObject

class StudentListActivity: AppCompatActivity() {

    private  val jwt: JWT = JWT()
    /**
     * These are nullable because they are only looked up in onCreate. getStudents is called after
     * they are assigned, so its callbacks see the views.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * getStudents appends to this list and this class never clears it, so a second load would add
     * to the first.
     */
    private val studentsList = arrayListOf<Student>()
    private var txtFeedback: TextView? = null

    override fun onResume() {
        super.onResume()

        if (Config.DEBUG) Log.d(Config.TAG, "onResume Checking log in")
        // Runs on every return to the front, such as coming back from NewStudentActivity, so a
        // token that has expired closes the list.
        checkLogin()
    }

    private fun checkLogin() {
        // if JWT is not set exit the form
        // must exit it must not wait for calling activity
        if ("" == Config.JWT) {
            if (Config.DEBUG) Log.d(Config.TAG, "JWT not set, exiting NewStudent")
            finish()
        }

        // Both checks run in turn, and either one finishes the activity.
        if (jwt.isExpired) {
            if (Config.DEBUG)Log.d(Config.TAG, "JWT is expired, exiting NewStudent")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_student_list)
        val username = findViewById<TextView>(R.id.txtUsername)
        txtFeedback = findViewById(R.id.txtFeedback)
        recyclerView  = findViewById(R.id.rvStudents)


        username.text = jwt.subject

        // buttons
        findViewById<Button>(R.id.btnAddStudent).setOnClickListener {
            startActivity(Intent(this, NewStudentActivity::class.java))
        }

        findViewById<Button>(R.id.btnExit).setOnClickListener { this.finish() }

        // show a list of students
        getStudents()
    }



    // load all students into the list
    private fun getStudents() {

        txtFeedback?.setText(R.string.loading_students)

        // Each load creates a fresh queue, and both callbacks stop it once its single request has
        // answered.
        val queue = Volley.newRequestQueue(this)

        val studentsRequest = object: JsonArrayRequest(
            Request.Method.GET,
            Config.BASE_URL + "v1/students",
            null,
            { studentsResponse ->
                queue.stop()
                if (Config.DEBUG)Log.d(Config.TAG, "STUDENTS RESPONSE: $studentsResponse")

                for(i in 0 until studentsResponse.length()) {

                    // Per-element try: a student with a missing field, a non-object entry or a birth
                    // date that is null or not ISO is skipped and the rest still shown.
                    try {
                        val jsonObject: JSONObject = studentsResponse.getJSONObject(i)
                        val student: Student = Student()

                        student.id = jsonObject.getLong("id")
                        student.firstName = jsonObject.getString("firstName")
                        student.lastName = jsonObject.getString("lastName")
                        student.email = jsonObject.getString("email")
                        student.studentNumber = jsonObject.getString("studentNumber")
                        // LocalDate.parse expects the ISO form yyyy-MM-dd. Any other form throws
                        // DateTimeParseException, and the element is skipped by the catch below.
                        student.dateOfBirth = LocalDate.parse(jsonObject.getString("dateOfBirth"))

                        // A Student is added only after every field has parsed, so a failing
                        // element never leaves a half-filled Student in the list.
                        studentsList.add(student)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: DateTimeParseException) {
                        e.printStackTrace()
                    }
                }
                val studentRecyclerViewAdapter: StudentRecyclerViewAdapter = StudentRecyclerViewAdapter(this, studentsList)
                recyclerView?.adapter = studentRecyclerViewAdapter
                recyclerView?.layoutManager = LinearLayoutManager(this)
                // Cleared after the adapter is set even when every element was skipped, so an
                // empty list shows no message.
                txtFeedback?.text = ""
            },
            { error ->
                queue.stop()

                Log.e(Config.TAG, "Loading student list error: $error")

                txtFeedback?.setTextColor(Color.RED)
                if (error.networkResponse != null) {
                    txtFeedback?.text = String(error.networkResponse.data)
                } else {
                    txtFeedback?.setText(R.string.network_error)
                }

            }) {
            // Volley reads the headers when it sends the request, attaching the current Config.JWT
            // as a bearer token.
            override fun getHeaders(): MutableMap<String, String> {
                val headersMap: MutableMap<String, String> = HashMap()
                headersMap["Authorization"] = "Bearer " + Config.JWT
                return headersMap

            }
        }

        queue.add(studentsRequest)
    }
}

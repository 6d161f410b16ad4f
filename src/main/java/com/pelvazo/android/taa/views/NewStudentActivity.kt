/*
 * Form for adding a student: the save button posts the five fields as JSON with the token as a
 * bearer header, then reports the new id or the server's error. The token is decoded in onCreate
 * and checked again on every resume, and the screen closes when the token is absent or expired.
 * Exit asks for confirmation before closing.
 */
package com.pelvazo.android.taa.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class NewStudentActivity : AppCompatActivity() {

	/**
	 * Set in onCreate, which the lifecycle runs before onResume, so checkLogin can rely on it.
	 */
	private var jwt: JWT? = null
	private var btnSave: Button? = null

	private var edtFirstName: EditText? = null
	private var edtLastname: EditText? = null
	private var edtEmail: EditText? = null
	private var edtDateOfBirth: EditText? = null
	private var edtStudentNumber: EditText? = null

	private var txtFeedback: TextView? = null

	override fun onResume() {
		super.onResume()

		if(Config.DEBUG) {
			Log.d(Config.TAG, "onResume Checking log in")
		}

		checkLogin()
	}

	private fun checkLogin() {
		if("" == Config.JWT) {
			if (Config.DEBUG) {
				Log.d(Config.TAG, "JWT not set, exiting StudentList")
			}

			finish()
		}

		if(jwt!!.isExpired) {
			if (Config.DEBUG) {
				Log.d(Config.TAG, "JWT is expired, exiting StudentList")
			}

			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_new_student)

		// Reads Config.JWT now; a token changed later reaches the Authorization header but not
		// this object.
		this.jwt = JWT()

		btnSave = findViewById(R.id.btnSave)

		edtFirstName = findViewById(R.id.edtName)
		edtLastname = findViewById(R.id.edtLastname)
		edtEmail = findViewById(R.id.edtEmail)
		edtDateOfBirth = findViewById(R.id.edtDateOfBirth)
		edtStudentNumber = findViewById(R.id.edtStudentNumber)

		txtFeedback = findViewById(R.id.txtFeedback)

		val txtUsername: TextView = findViewById(R.id.txtUsername)
		txtUsername.text = jwt!!.subject

		val btnExit: Button = findViewById(R.id.btnExit)

		btnExit.setOnClickListener{
			if(Config.DEBUG) {
				Log.d(Config.TAG, "New Student exit clicked.")
			}
			// Only an OK button is set, so dismissing the dialog any other way leaves the screen
			// open.
			AlertDialog.Builder(this)
				.setTitle(R.string.exit)
				.setMessage(R.string.are_you_sure)

				// Specifying a listener allows you to take an action before dismissing the dialog.
				// The dialog is automatically dismissed when a dialog button is clicked.
				.setPositiveButton(android.R.string.ok) { _, _ ->
					finish()
				}

				.setIcon(android.R.drawable.ic_dialog_alert)
				.show()

		}

		btnSave!!.setOnClickListener{
			// Stays disabled until the error callback re-enables it, so a successful save leaves
			// it off and one press sends one request.
			this.btnSave!!.isEnabled = false

			val queue = Volley.newRequestQueue(this)

			val url = Config.BASE_URL + "v1/students"

			// Field text is sent exactly as typed, with no checks on format.
			val jsonBody = JSONObject()
			try {
				jsonBody.put("firstName", edtFirstName!!.text.toString())
				jsonBody.put("lastName", edtLastname!!.text.toString())
				jsonBody.put("email", edtEmail!!.text.toString())
				jsonBody.put("dateOfBirth", edtDateOfBirth!!.text.toString())
				jsonBody.put("studentNumber", edtStudentNumber!!.text.toString())
			} catch (e1: JSONException) {
				e1.printStackTrace()
			}

			// Anonymous subclass so that getHeaders can add the Authorization header.
			val jsonRequest = object : JsonObjectRequest(
				Method.POST, url, jsonBody,
				Response.Listener { response ->
					queue.stop()
					if(Config.DEBUG) Log.d(Config.TAG, "NEW STUDENT RESPONSE: " + response)

					txtFeedback!!.setTextColor(Color.BLACK)

					// Fallback when the response lacks an integer "id"; with id 42 the text
					// becomes "Student: 42 has been added".
					var txt = "Student added successfully"

					try {
						txt = "Student: " + response.getInt("id") + " has been added"
					} catch (e: JSONException) {

					}

					txtFeedback!!.text = txt
				},
				Response.ErrorListener { error ->
					queue.stop()
					Log.e(Config.TAG, "Add student error: " + error)

					txtFeedback!!.setTextColor(Color.RED)

					if (error.networkResponse != null) {
						// Shows the raw error body the server returned.
						txtFeedback!!.text = String(error.networkResponse.data)
					} else {
						txtFeedback!!.setText(R.string.network_error)
					}

					this.btnSave!!.isEnabled = true
				}) {
				// Reads Config.JWT when Volley builds the request, giving "Bearer " followed by
				// the token.
				override fun getHeaders(): Map<String, String> {
					val headers = HashMap<String, String>()
					headers["Authorization"] = "Bearer " + Config.JWT

					return headers
				}
			}

			// Add the request to the RequestQueue.
			queue.add(jsonRequest)
		}
	}
}

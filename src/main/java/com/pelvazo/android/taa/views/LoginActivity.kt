/*
 * Login screen: posts the entered credentials as JSON, stores the returned token in Config.JWT and
 * shared preferences, then closes. On failure it shows the server's reply or a network error and
 * re-enables the button.
 */
package com.pelvazo.android.taa.views

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.config.Config

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)

		val edtUsername: EditText = findViewById(R.id.edtUsername)
		val edtPassword: EditText = findViewById(R.id.edtPassword)
		val txtFeedback: TextView = findViewById(R.id.txtFeedback)
		val btnLogin: Button = findViewById(R.id.btnLogin)

		btnLogin.setOnClickListener {
			// login only queues the request, and Volley delivers its callbacks later on the main
			// thread, so the button is disabled before either callback runs.
			login(edtUsername.text.toString(), edtPassword.text.toString())

			btnLogin.isEnabled = false

			txtFeedback.setText(R.string.logging_in)
			txtFeedback.setTextColor(Color.BLACK)
		}
	}

	private fun login(username: String, password: String) {
		val txtFeedback: TextView? = findViewById(R.id.txtFeedback)
		val btnLogin: Button? = findViewById(R.id.btnLogin)

		// A fresh queue for each attempt, stopped in whichever callback fires.
		val queue = Volley.newRequestQueue(this)

		val url = Config.BASE_URL + "v1/auth/login"

		val jsonBody = JSONObject()
		try {
			// The username field is sent under the "email" key.
			jsonBody.put("email", username)
			jsonBody.put("password", password)
		} catch (e1: JSONException) {
			e1.printStackTrace()
		}

		val jsonRequest = JsonObjectRequest(
				Request.Method.POST, url, jsonBody,
				Response.Listener { response ->
					queue.stop()
					if (Config.DEBUG)
						Log.d(Config.TAG, "LOGIN RESPONSE received")

					try {
						// Other screens decode this global through the JWT class, so it has to be
						// set before they are created.
						Config.JWT = response.getString("token")

						if(Config.DEBUG)
							Log.d(Config.TAG, "token/JWT set")

						// Persisted under "token" in "AppPrefs".
						val settings = this.getSharedPreferences("AppPrefs", MODE_PRIVATE)
						val editor = settings.edit()

						editor.putString("token", Config.JWT)
						editor.apply()

						finish()
					} catch (e: JSONException) {
						e.printStackTrace()
					}

				},
				Response.ErrorListener { error ->
					queue.stop()
					Log.e(Config.TAG, "Login error: " + error)

					txtFeedback!!.setTextColor(Color.RED)

					if (error.networkResponse != null) {
						// Shows the raw response body, decoded with the platform default charset.
						txtFeedback.text = String(error.networkResponse.data)
					} else {
						txtFeedback.text = getString(R.string.network_error)
					}

					// Re-enabled only here, so the user can retry after an error.
					btnLogin!!.isEnabled = true
				})

		// Add the request to the RequestQueue.
		queue.add(jsonRequest)
	}

}

/*
 * Roster creation screen that shows the token's subject and closes itself on each resume when no
 * token is set or the token has expired.
 */
package com.pelvazo.android.taa.views

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT

class NewRosterActivity : AppCompatActivity() {

	/**
	 * Decoded when the activity object is created, so it reflects Config.JWT at that moment and
	 * not later changes.
	 */
	private val jwt: JWT = JWT()


	override fun onResume() {
		super.onResume()

		checkLogin()
	}

	private fun checkLogin() {
		if("" == Config.JWT) {
			if (Config.DEBUG) {
				Log.d(Config.TAG, "JWT not set, exiting Roster List")
			}

			finish()
		}

		// isExpired is false when the token has no exp claim.
		if(this.jwt.isExpired) {
			if (Config.DEBUG) {
				Log.d(Config.TAG, "JWT is expired, exiting NewStudent")
			}

			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_new_roster)

		val txtUsername: TextView = findViewById(R.id.txtUsername)
		txtUsername.text = jwt.subject

		val btnExit: Button = findViewById(R.id.btnExit)

		btnExit.setOnClickListener{
			finish()
		}
	}
}

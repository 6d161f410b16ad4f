package com.pelvazo.android.taa.views

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT

/**
 * The screen of a direction ("in", "out", "breaks" or "absent") for the roster it is handed.
 * The rosterId extra is read as a Serializable: the roster list sends a Long, the picker a String.
 */
open class CheckStudentActivity : AppCompatActivity() {

	private val jwt: JWT = JWT()

	override fun onResume() {
		super.onResume()

		// A cleared or expired token closes the screen.
		if("" == Config.JWT || jwt.isExpired) {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_check_student)

		val txtUsername: TextView = findViewById(R.id.txtUsername)
		txtUsername.text = jwt.subject

		val txtRoster: TextView = findViewById(R.id.txtRoster)
		txtRoster.text = "${intent.getSerializableExtra("rosterId")}: ${intent.getStringExtra("name")}" +
				" (${intent.getStringExtra("startTime")} - ${intent.getStringExtra("endTime")})"

		val txtDirection: TextView = findViewById(R.id.txtDirection)
		txtDirection.text = intent.getStringExtra("direction")

		val btnExit: Button = findViewById(R.id.btnExit)
		btnExit.setOnClickListener {
			finish()
		}
	}
}

/*
 * Shows the roster id received in the "rosterId" extra.
 */
package com.pelvazo.android.taa.views

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvazo.android.taa.R

class RosterDetailActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_roster_detail)

		// 0 when the extra is missing or not stored as a Long.
		val rosterId = intent.getLongExtra("rosterId", 0)

		val txtID: TextView = findViewById(R.id.txtId)
		txtID.text = rosterId.toString()
	}
}

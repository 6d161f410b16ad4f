/*
 * A roster's id, name and start and end times, both lateinit until assigned.
 */
package com.pelvazo.android.taa.model

import java.sql.Timestamp

class Roster {
	var id: Long = 0
	var name: String = ""
	lateinit var startTime: Timestamp
	lateinit var endTime: Timestamp
}

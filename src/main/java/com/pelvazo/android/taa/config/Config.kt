/*
 * Mutable app-wide settings; LoginActivity sets JWT after login, while JWT and the activities read
 * these values.
 */
package com.pelvazo.android.taa.config

object Config {
	@JvmField
	var DEBUG: Boolean = false

	@JvmField
	var TAG: String = "Attendance App"
	var APP_VERSION: String = "0.0.0"
	@JvmField
	var JWT: String = ""

	var GPS_LAT: Double = 0.0
	var GPS_LONG: Double = 0.0

	var BASE_URL: String = "https://attendance.example/api/"
}

/*
 * A student's names, email, number and birth date, which stays lateinit until assigned.
 */
package com.pelvazo.android.taa.model

import java.time.LocalDate

class Student {
	var id: Long = 0
	var firstName: String = ""
	var lastName: String = ""
	var email: String = ""
	var studentNumber: String = ""
	lateinit var dateOfBirth: LocalDate
}

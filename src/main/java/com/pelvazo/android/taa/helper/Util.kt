/*
 * Shows a long toast near the top, and checks that a string parses as a Double.
 */
package com.pelvazo.android.taa.helper

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object Util {
	fun toastie(context: Context?, message: String?) {
		val t = Toast.makeText(context, message, Toast.LENGTH_LONG)

		t.setGravity(Gravity.TOP, 20, 400)
		t.show()
	}

	fun isNumeric(toCheck: String): Boolean {
		return toCheck.toDoubleOrNull() != null
	}
}

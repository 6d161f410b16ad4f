/*
 * Decodes the token in Config.JWT into header and body JSON objects at construction, then reads
 * claims from the body. Activities build one after login, show subject, and call isExpired on
 * resume to decide whether to close. A missing claim gives 0 or an empty string rather than an
 * error.
 */
package com.pelvazo.android.taa.helper

import android.util.Base64
import android.util.Log

import com.pelvazo.android.taa.config.Config

import java.nio.charset.StandardCharsets
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class JWT {

	private var header: JSONObject? = null
	private var body: JSONObject? = null

	init {
		// Splits on a literal dot, escaped because split takes a regex, into header, body and
		// signature segments; only the first two are decoded.
		val arrJwt = Config.JWT.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

		try {
			this.decodeHeader(arrJwt[0])
			this.decodeBody(arrJwt[1])
		} catch (e: JSONException) {
			e.printStackTrace()
		}

	}

	@Throws(JSONException::class)
	private fun decodeHeader(encoded: String) {
		// URL_SAFE accepts the '-' and '_' alphabet that JWT segments use.
		val decodedHeader = Base64.decode(encoded, Base64.URL_SAFE)
		this.header = JSONObject(String(decodedHeader, StandardCharsets.UTF_8))

		if(Config.DEBUG) {
			Log.d(Config.TAG, this.header.toString())
		}
	}

	@Throws(JSONException::class)
	private fun decodeBody(encoded: String) {
		val decodedBody = Base64.decode(encoded, Base64.URL_SAFE)
		this.body = JSONObject(String(decodedBody, StandardCharsets.UTF_8))

		if(Config.DEBUG) {
			Log.d(Config.TAG, this.body.toString())
		}
	}

	/**
	 * Claims are seconds since the epoch; 0 means the claim is absent or not a number.
	 */
	private fun getExpiry(): Long {
		var expiry: Long = 0

		try {
			expiry = body!!.getLong("exp")
		} catch(e: JSONException) {

		}

		return expiry
	}

	private fun getIssued(): Long {
		var issued: Long = 0

		try {
			issued = body!!.getLong("iat")
		} catch(e: JSONException) {

		}

		return issued
	}

	val subject: String
		get() {
			var subject = ""

			try {
				subject = body!!.getString("sub")
			} catch(e: JSONException) {

			}

			return subject
		}

	/**
	 * Only "exp" decides the result, and "iat" feeds only the debug log. Example: exp 1000 gives
	 * 1,000,000 ms, so at a clock of 2,000,000 ms the token is expired.
	 */
	val isExpired: Boolean
		get() {
			var expired = false

			val iat = getIssued()

			if(iat > 0) {
				val ms = iat * 1000L

				val passed = (System.currentTimeMillis() - ms) / 1000

				val date = Date(ms)

				if (Config.DEBUG) {
					Log.d(Config.TAG, "JWT Issued: " + date.toString() + " Issued +/- " + passed + "s ago")
				}
			}

			val exp = getExpiry()

			if(exp > 0) {
				val ms = exp * 1000L

				val expires = exp - (System.currentTimeMillis() / 1000)

				val date = Date(ms)

				if(Config.DEBUG) {
					Log.d(Config.TAG, "JWT Expires: " + date.toString() + " +/- " + expires + "s time")
				}

				if (ms < System.currentTimeMillis()) {
					expired = true
				}
			}

			return expired
		}
}

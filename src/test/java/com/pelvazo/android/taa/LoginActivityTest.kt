/*
 * Checks the login screen against the local API. A good password stores the token in Config.JWT
 * and in the AppPrefs preferences and closes the screen. A refused password, or a server that has
 * been stopped, leaves the screen open with feedback and the button enabled.
 */
package com.pelvazo.android.taa

import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginActivityTest : ApiTest() {

    @Test
    fun signInStoresTheTokenAndCloses() {
        val login = signIn()

        assertTrue(login.isFinishing)
        // JWT() reads the subject from the token just stored, so it must be the email that signed
        // in.
        assertEquals(EMAIL, JWT().subject)
        assertEquals(Config.JWT, login.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("token", ""))
    }

    @Test
    fun refusalAndNetworkErrorShowInRedAndEnableTheButton() {
        val login = signIn("wrong")

        assertFalse(login.isFinishing)
        assertTrue(text(login, R.id.txtFeedback).contains("Wrong email or password"))
        assertEquals(Color.RED, login.findViewById<TextView>(R.id.txtFeedback).currentTextColor)
        assertEquals("", Config.JWT)

        // With the server stopped the request can't connect, so the network_error string is
        // expected instead of a server message.
        api.stop()
        val offline = signIn()
        assertFalse(offline.isFinishing)
        assertEquals(offline.getString(R.string.network_error), text(offline, R.id.txtFeedback))
        assertTrue(offline.findViewById<Button>(R.id.btnLogin).isEnabled)
    }
}

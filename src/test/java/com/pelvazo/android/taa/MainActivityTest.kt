/*
 * Drives MainActivity, the launcher, against the local API. The cases are no token, a stored valid
 * token, an expired token and the logout button. Each test begins with Config.JWT blanked by
 * ApiTest, so any token the screen sees has come through sign-in.
 */
package com.pelvazo.android.taa

import android.Manifest
import android.content.Context
import android.widget.Button
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.views.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : ApiTest() {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun assertOpensLogin(main: MainActivity) =
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

    @Test
    fun startWithoutTokenOpensLoginAndAsksForLocation() {
        val main = start()

        assertOpensLogin(main)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(999, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        assertTrue(ShadowLog.getLogsForTag(Config.TAG).any { it.msg == "Application started." })
    }

    @Test
    fun storedValidTokenShowsItsSubject() {
        signIn()
        // Blanking Config.JWT after sign-in leaves the token only in the AppPrefs preferences, so
        // the subject shown must come from that stored copy.
        Config.JWT = ""

        val main = start()

        assertEquals(EMAIL, text(main, R.id.txtUsername))
    }

    @Test
    fun expiredTokenSaysSoAndSignsOut() {
        // A lifetime of -60 makes the server set exp a minute in the past. Login never checks exp,
        // so sign-in still succeeds and MainActivity receives a token that is already expired.
        api.tokenLifetime = -60
        signIn()

        val main = start()

        assertEquals(main.getString(R.string.token_expired), ShadowToast.getTextOfLatestToast())
        assertEquals("", Config.JWT)
        assertOpensLogin(main)
    }

    @Test
    fun logoutClearsTheTokenAndOpensLogin() {
        signIn()
        val main = start()

        main.findViewById<Button>(R.id.btnLogout).performClick()

        assertEquals("", Config.JWT)
        // The null default here means the stored token must be overwritten with an empty string,
        // not removed.
        assertEquals("", main.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("token", null))
        assertOpensLogin(main)
    }
}

package com.pelvazo.android.taa

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.views.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ApiServer

/**
 * Starts the app on these machines: MainActivity, the launcher, under Robolectric, with
 * Config.BASE_URL pointed at the stand-in API of stubs/. Given -Demail=… -Dpassword=…, it signs in
 * on the login screen that opens, then shows the main screen again. Not part of the test run:
 * mvn test -Dtest=Launch -Demail=teacher@school.test -Dpassword=classroom
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.simpleName)
        fun walk(view: View) {
            if (view is TextView) println("  " + view.javaClass.simpleName + ": " + view.text)
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
    }

    @Test
    fun start() {
        val api = ApiServer()
        Config.BASE_URL = api.baseUrl
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        show(main.get())

        val opened = shadowOf(main.get()).nextStartedActivity
        val email = System.getProperty("email")
        if (opened?.component?.className == LoginActivity::class.java.name) {
            val login = Robolectric.buildActivity(LoginActivity::class.java, opened).setup().get()
            if (email != null) ApiTest.signIn(login, email, System.getProperty("password", ""))
            show(login)
            if (login.isFinishing) show(main.pause().resume().get())
        }
        api.stop()
    }
}

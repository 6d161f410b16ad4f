package com.pelvazo.android.taa

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.views.LoginActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ApiServer

/** Runs each test against a fresh stand-in API, with no token signed in. */
@RunWith(RobolectricTestRunner::class)
abstract class ApiTest {

    protected lateinit var api: ApiServer

    @Before
    fun startApi() {
        api = ApiServer()
        Config.BASE_URL = api.baseUrl
        Config.JWT = ""
    }

    @After
    fun stopApi() = api.stop()

    /** Signs in through LoginActivity, as the app does, and returns that screen. */
    protected fun signIn(password: String = PASSWORD) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { signIn(it, EMAIL, password) }

    companion object {
        const val EMAIL = "teacher@school.test"
        const val PASSWORD = "classroom"

        /** Types the credentials into [login], taps Sign in and waits for the answer. */
        fun signIn(login: LoginActivity, email: String, password: String) {
            login.findViewById<EditText>(R.id.edtUsername).setText(email)
            login.findViewById<EditText>(R.id.edtPassword).setText(password)
            val btnLogin = login.findViewById<Button>(R.id.btnLogin)
            btnLogin.performClick()
            idleUntil { login.isFinishing || btnLogin.isEnabled }
        }

        /** Runs the main looper, where Volley answers, until [done] holds. */
        fun idleUntil(done: () -> Boolean) {
            for (i in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            fail("no answer from the API in time")
        }

        fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

        /** Waits for the list [id] of [activity] to be filled and returns its rows, bound. */
        fun rows(activity: Activity, id: Int): List<View> {
            val list = activity.findViewById<RecyclerView>(id)
            idleUntil { list.adapter != null }
            val adapter = list.adapter!!
            return (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).also { row -> adapter.bindViewHolder(row, it) }.itemView }
        }
    }
}

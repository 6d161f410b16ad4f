/*
 * Checks the roster screens against the local API. It covers the list built from GET rosters,
 * opening a row's check screen and the new-roster screen from that list, the detail screen's id,
 * and the list closing on resume once signed out.
 */
package com.pelvazo.android.taa

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.views.CheckStudentActivity
import com.pelvazo.android.taa.views.NewRosterActivity
import com.pelvazo.android.taa.views.RosterDetailActivity
import com.pelvazo.android.taa.views.RosterListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RostersTest : ApiTest() {

    @Test
    fun listShowsRostersAndATapOpensTheRoster() {
        signIn()
        val list = Robolectric.buildActivity(RosterListActivity::class.java).setup().get()
        val rows = rows(list, R.id.rvRosters)
        // GET rosters answers with the whole rosters array of the data file, unfiltered, so this
        // count is the number of rosters held there.
        assertEquals(3, rows.size)
        val row = rows[1]
        assertEquals("Science 7B", text(row, R.id.txtName))
        // The trailing .0 on each time is the form java.sql.Timestamp.toString gives, the type of
        // Roster's start and end times.
        assertEquals("2026-09-01 10:00:00.0 - 2026-09-01 11:00:00.0", text(row, R.id.txtTimeSlot))

        row.findViewById<TextView>(R.id.txtName).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(CheckStudentActivity::class.java.name, opened.component!!.className)
        val check = Robolectric.buildActivity(CheckStudentActivity::class.java, opened).setup().get()
        // The check screen puts the rosterId extra first, so the second row is expected to hand
        // over id 2.
        assertEquals("2: Science 7B (2026-09-01 10:00:00.0 - 2026-09-01 11:00:00.0)", text(check, R.id.txtRoster))

        list.findViewById<Button>(R.id.btnAddRoster).performClick()
        val newRoster = Robolectric.buildActivity(NewRosterActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals(EMAIL, text(newRoster, R.id.txtUsername))
        newRoster.findViewById<Button>(R.id.btnExit).performClick()
        assertTrue(newRoster.isFinishing)
        list.findViewById<Button>(R.id.btnExit).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun rosterDetailShowsTheRosterId() {
        // The id goes in as a Long extra and is expected to show as its plain digits.
        val intent = Intent().putExtra("rosterId", 7L)
        val detail = Robolectric.buildActivity(RosterDetailActivity::class.java, intent).setup().get()
        assertEquals("7", text(detail, R.id.txtId))
    }

    @Test
    fun listScreenClosesOnResumeOnceSignedOut() {
        signIn()
        val controller = Robolectric.buildActivity(RosterListActivity::class.java).setup()
        controller.pause()
        // The token is cleared while the screen is paused, so only what runs on resume can close
        // it.
        Config.JWT = ""
        controller.resume()
        assertTrue(controller.get().isFinishing)
    }
}

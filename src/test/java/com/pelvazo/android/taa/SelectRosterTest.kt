/*
 * Checks the roster picker that the main screen's four direction buttons open. Searching a day
 * offers only that day's rosters, and a name not offered is refused with a toast. A name that is
 * offered opens the screen for that direction with the roster's id, name, times and direction, and
 * closes the picker. The test takes an enabled Select button as the sign that a search answer has
 * arrived, so pick waits for it after opening and again after each search.
 */
package com.pelvazo.android.taa

import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import com.pelvazo.android.taa.views.BreakActivity
import com.pelvazo.android.taa.views.CheckStudentActivity
import com.pelvazo.android.taa.views.LogAbsenceActivity
import com.pelvazo.android.taa.views.SelectRosterActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SelectRosterTest : ApiTest() {

    /** Opens the picker from the main screen's button, as the app does, and searches 2026-09-01. */
    private fun pick(button: Int): SelectRosterActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(button).performClick()
        val started = shadowOf(main).nextStartedActivity
        val picker = Robolectric.buildActivity(SelectRosterActivity::class.java, started).setup().get()
        val btnSelect = picker.findViewById<Button>(R.id.btnSelect)
        // The date field starts at today's date in ISO form. The first wait lets the answer for
        // that starting day land before the date is changed.
        assertEquals(LocalDate.now().toString(), text(picker, R.id.edtDate))
        idleUntil { btnSelect.isEnabled }

        picker.findViewById<EditText>(R.id.edtDate).setText("2026-09-01")
        picker.findViewById<Button>(R.id.btnSearch).performClick()
        idleUntil { btnSelect.isEnabled }
        return picker
    }

    private fun select(picker: SelectRosterActivity, name: String) {
        picker.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText(name)
        picker.findViewById<Button>(R.id.btnSelect).performClick()
    }

    @Test
    fun searchOffersTheDaysRostersAndRejectsOthers() {
        signIn()
        val picker = pick(R.id.btnCheckIn)

        val offered = picker.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).adapter
        // rosters/day/ keeps only rosters whose startTime begins with the searched day and a
        // space. Of the three rosters the list test counts, two match here.
        assertEquals(listOf("Maths 7A", "Science 7B"), (0 until offered.count).map { offered.getItem(it) })

        // Clearing earlier starts means the null check below sees only what the refused selection
        // starts.
        shadowOf(picker).clearNextStartedActivities()
        select(picker, "History 8A")
        assertEquals("Invalid Roster Selection", ShadowToast.getTextOfLatestToast())
        // Typing a name that was not offered must start no screen at all.
        assertEquals(null, shadowOf(picker).nextStartedActivity)
    }

    @Test
    fun selectOpensTheScreenOfEachDirection() {
        signIn()
        val directions = mapOf(
            R.id.btnCheckIn to ("in" to CheckStudentActivity::class.java),
            R.id.btnCheckOut to ("out" to CheckStudentActivity::class.java),
            R.id.btnBreaks to ("breaks" to BreakActivity::class.java),
            R.id.btnAbsence to ("absent" to LogAbsenceActivity::class.java),
        )
        for ((button, expected) in directions) {
            val picker = pick(button)
            // Each pass builds a fresh main screen and picker, so the four buttons share no state.
            select(picker, "Maths 7A")

            val opened = shadowOf(picker).nextStartedActivity
            assertEquals(expected.second.name, opened.component!!.className)
            // A valid choice closes the picker after handing the roster on; a refused one leaves
            // it open.
            assertTrue(picker.isFinishing)
            val screen = Robolectric.buildActivity(expected.second, opened).setup().get()
            assertEquals(EMAIL, text(screen, R.id.txtUsername))
            // These times show no seconds, unlike the .0 times the roster list passes, so the
            // format depends on which screen opened this one.
            assertEquals("1: Maths 7A (2026-09-01 08:30 - 2026-09-01 09:30)", text(screen, R.id.txtRoster))
            // BreakActivity and LogAbsenceActivity only inherit CheckStudentActivity, so the
            // direction text is all that tells the four screens apart.
            assertEquals(expected.first, text(screen, R.id.txtDirection))
            screen.findViewById<Button>(R.id.btnExit).performClick()
            assertTrue(screen.isFinishing)
        }
    }
}

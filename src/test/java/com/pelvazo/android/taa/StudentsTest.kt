/*
 * Checks the student screens against the local API. Students saved through the new-student form
 * appear in the list, and a student with a null birth date is left out of it. A refused save shows
 * the server's message in red, and Exit then asks for confirmation. The save helper fills the five
 * fields in form order and waits for feedback text or a re-enabled Save button.
 */
package com.pelvazo.android.taa

import android.content.DialogInterface
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.views.NewStudentActivity
import com.pelvazo.android.taa.views.StudentListActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiServer

class StudentsTest : ApiTest() {

    private fun save(vararg fields: String): NewStudentActivity {
        val screen = Robolectric.buildActivity(NewStudentActivity::class.java).setup().get()
        // fields must hold at least five values, in the order of these ids; fewer throws an index
        // error.
        listOf(R.id.edtName, R.id.edtLastname, R.id.edtEmail, R.id.edtDateOfBirth, R.id.edtStudentNumber)
            .forEachIndexed { i, id -> screen.findViewById<EditText>(id).setText(fields[i]) }
        val btnSave = screen.findViewById<Button>(R.id.btnSave)
        btnSave.performClick()
        // Either sign ends the wait; a refusal is expected to give both.
        idleUntil { text(screen, R.id.txtFeedback).isNotEmpty() || btnSave.isEnabled }
        return screen
    }

    @Test
    fun addedStudentsShowInTheList() {
        signIn()
        val first = save("Cara", "Diaz", "cara@school.test", "2010-05-06", "S2001")
        val second = save("Dev", "Patel", "dev@school.test", "2011-07-08", "S2002")
        // The server gives a new student the highest id so far plus one. Getting 3 and then 4
        // means the data file's ids go up to 2.
        assertEquals("Student: 3 has been added", text(first, R.id.txtFeedback))
        assertEquals("Student: 4 has been added", text(second, R.id.txtFeedback))

        val list = Robolectric.buildActivity(StudentListActivity::class.java).setup().get()
        val rows = rows(list, R.id.rvStudents)
        // The list holds the two students from the file plus the two added here, appended in the
        // order they were saved.
        assertEquals(4, rows.size)
        assertEquals("Cara Diaz", text(rows[2], R.id.txtName))
        // The list row reuses the txtTimeSlot view for the email.
        assertEquals("dev@school.test", text(rows[3], R.id.txtTimeSlot))
        assertEquals("S2002", text(rows[3], R.id.txtStudentNumber))

        list.findViewById<Button>(R.id.btnAddStudent).performClick()
        assertEquals(NewStudentActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        list.findViewById<Button>(R.id.btnExit).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun studentWithoutBirthDateIsSkippedAndTheRestListed() {
        // The path is relative to the working directory, the same file ApiServer reads by default.
        val data = JSONObject(File("stubs/api-data.json").readText())
        // The appended student has a JSON null birth date. Student.dateOfBirth is a lateinit
        // LocalDate, and the list is expected to drop this row rather than fail.
        data.getJSONArray("students").put(JSONObject().put("id", 3).put("firstName", "Eve").put("lastName", "Ng")
            .put("email", "eve@school.test").put("studentNumber", "S1003").put("dateOfBirth", JSONObject.NULL))
        val dataFile = File.createTempFile("api-data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // A new server binds a new free port, so the one from @Before is stopped and
        // Config.BASE_URL is pointed at the replacement before sign-in.
        api.stop()
        api = ApiServer(dataFile.path)
        Config.BASE_URL = api.baseUrl
        signIn()

        val list = Robolectric.buildActivity(StudentListActivity::class.java).setup().get()
        // Only the two students from the file remain, in file order.
        assertEquals(listOf("Ann Lee", "Ben Okafor"), rows(list, R.id.rvStudents).map { text(it, R.id.txtName) })
    }

    @Test
    fun refusedStudentShowsTheMessageAndSaveIsEnabledAgain() {
        signIn()
        // The server checks firstName before the other fields, so the blank first name decides the
        // message expected.
        val screen = save("", "Diaz", "cara@school.test", "2010-05-06", "S2001")

        assertTrue(text(screen, R.id.txtFeedback).contains("firstName is required"))
        assertEquals(Color.RED, screen.findViewById<TextView>(R.id.txtFeedback).currentTextColor)
        assertTrue(screen.findViewById<Button>(R.id.btnSave).isEnabled)

        screen.findViewById<Button>(R.id.btnExit).performClick()
        // Exit is expected to show an are_you_sure dialog first, so the screen stays open until
        // the positive button is tapped.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.are_you_sure), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(screen.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The screen may finish only after the click's own work has run, so the looper is run
        // until it does.
        idleUntil { screen.isFinishing }
    }
}

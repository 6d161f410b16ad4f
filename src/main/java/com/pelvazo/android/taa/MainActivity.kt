/*
 * Serves as the home screen: each time it resumes, it makes sure a token is loaded into
 * Config.JWT. With no token it sends the user to LoginActivity, and otherwise it shows the token's
 * subject. Buttons open the student and roster lists, or open SelectRosterActivity with a
 * "direction" extra naming the action. checkLogin and logout share the "AppPrefs" store: logout
 * blanks the token both there and in Config, then checks again, which leads to the login screen.
 */
package com.pelvazo.android.taa

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.pelvazo.android.taa.config.Config
import com.pelvazo.android.taa.helper.JWT
import com.pelvazo.android.taa.views.LoginActivity
import com.pelvazo.android.taa.views.RosterListActivity
import com.pelvazo.android.taa.views.SelectRosterActivity
import com.pelvazo.android.taa.views.StudentListActivity

class MainActivity : AppCompatActivity() {

    /**
     * Assigned only inside logout, so it must not be read before logout has run.
     */
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var txtUsername: TextView

    override fun onResume() {
        super.onResume()
        if(Config.DEBUG) Log.d(Config.TAG, "onResume Checking log in")
        // onResume runs after onCreate and again each time this screen comes back, for example
        // returning from LoginActivity, so a fresh login is picked up without recreating the
        // activity.
        this.checkLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Written on every creation, so Config.APP_VERSION holds this value from the first time
        // the home screen is built.
        Config.APP_VERSION="1.0.0"

        txtUsername = findViewById(R.id.txtUsername)
        val btnCheckIn:Button=findViewById<Button>(R.id.btnCheckIn)
        val btnCheckOut:Button=findViewById<Button>(R.id.btnCheckOut)
        val btnAbsence:Button=findViewById<Button>(R.id.btnAbsence)
        val btnBreaks:Button=findViewById<Button>(R.id.btnBreaks)
        val btnLogout:Button=findViewById<Button>(R.id.btnLogout)
        val btnStudents:Button=findViewById<Button>(R.id.btnStudents)
        val btnRosters:Button=findViewById<Button>(R.id.btnRosters)

        btnLogout.setOnClickListener {
            this.logout()
        }

        btnStudents.setOnClickListener{
            startActivity(
                Intent(
                    this,
                    StudentListActivity::class.java
                )
            )
        }

        btnRosters.setOnClickListener{
            startActivity(
                Intent(
                    this,
                    RosterListActivity::class.java
                )
            )
        }

        // The four action buttons open the same screen and differ only in the "direction" extra:
        // "in", "out", "absent" or "breaks".
        btnCheckIn.setOnClickListener{
            var intent:Intent= Intent(
                this,SelectRosterActivity::class.java
            )
            intent.putExtra("direction","in")
            startActivity(intent)
        }

        btnCheckOut.setOnClickListener{
            var intent:Intent= Intent(
                this,SelectRosterActivity::class.java
            )
            intent.putExtra("direction","out")
            startActivity(intent)
        }

        btnAbsence.setOnClickListener{
            var intent:Intent= Intent(
                this,SelectRosterActivity::class.java
            )
            intent.putExtra("direction","absent")
            startActivity(intent)
        }



        btnBreaks.setOnClickListener{
            var intent:Intent= Intent(
                this,SelectRosterActivity::class.java
            )
            intent.putExtra("direction","breaks")
            startActivity(intent)
        }


        // Location permission is checked once per creation, not on each resume.
        val permission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (permission != PackageManager.PERMISSION_GRANTED) {

            // Permission to access the location is missing. Request it unless a rationale should be shown
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION))
            {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    999
                )
            }
        }


    }

    /**
     * The in-memory Config.JWT takes priority over the stored token, which is copied in only when
     * the memory value is empty. getString falls back to an empty string, so a missing key ends on
     * the login screen just like a blank token does.
     */
    private fun checkLogin() {
        val preferences = this.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        var token = preferences.getString("token", "")
        if ("" == Config.JWT) {
            if(Config.DEBUG) Log.d(Config.TAG, "JWT not set, using shared storage")
            if (null != token) {
                Config.JWT = token
            }
        }
        if ("" == Config.JWT) {
            if(Config.DEBUG) Log.d(Config.TAG, "JWT not set, showing login screen")
            //show the login screen
            startActivity(
                Intent(
                    this,
                    LoginActivity::class.java
                )
            )
        }else
        {
            val JWTObject= JWT()
            // An expired token is cleared through logout, which calls back into checkLogin with an
            // empty JWT and so opens LoginActivity.
            if(JWTObject.isExpired)
            {

                Toast.makeText(this, R.string.token_expired, Toast.LENGTH_SHORT).show();
                logout()
            }
            //Show the subject
            txtUsername.setText(JWTObject.subject)
        }
    }



    /**
     * Writing an empty string instead of removing the key keeps checkLogin's empty-string test
     * valid. apply saves in the background, but Config.JWT is already blank, so the following
     * checkLogin does not wait on the write.
     */
    private fun logout()
    {
        editor = this.getSharedPreferences("AppPrefs",MODE_PRIVATE).edit()
        Config.JWT=""
        editor.putString("token", Config.JWT)
        editor.apply()
        //Call check Login after logout
        this.checkLogin()
    }
}

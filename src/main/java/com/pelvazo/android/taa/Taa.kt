/*
 * Application class; at startup it only writes one log line under Config.TAG and does no other
 * setup.
 */
package com.pelvazo.android.taa

import android.app.Application
import android.content.Context
import android.util.Log
import com.pelvazo.android.taa.config.Config

class Taa: Application(){

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(Config.TAG,"Application started.")
    }
}

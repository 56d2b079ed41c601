/*
 * Shows the splash layout with a fixed version label, then after one second opens MbiActivity
 * through gotoWithClose.
 */
package com.lorvotia.rsudsaragih.view.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // delay 
        Handler(Looper.getMainLooper()).postDelayed({
            // The callback is posted on the main looper, so it runs on the UI thread 1000 ms after
            // onCreate.
            gotoWithClose(MbiActivity::class.java)
        }, 1000)

        // This version text is a literal in code and is not read from the build.
        findViewById<TextView>(R.id.textAppVersion).text = "Versi 1.1.4"
    }
}

/*
 * Shows the Anko-built LauncherViewComponent and posts a Runnable on a Handler that, one second
 * later, starts MainActivity and finishes this activity so back does not return here.
 */
package com.ixtatia.cynenix.android.splashscreen

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.ixtatia.cynenix.android.activities.MainActivity
import org.jetbrains.anko.AnkoContext

/** The launcher: shows LauncherViewComponent for a moment, then opens MainActivity. */
class LauncherActivity : AppCompatActivity() {

    private val handler = Handler()
    private val openMain = Runnable {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LauncherViewComponent().createView(AnkoContext.create(this, this)))
        handler.postDelayed(openMain, 1000)
    }

    override fun onDestroy() {
        // Drops the pending start when the activity goes away earlier, so MainActivity is not
        // opened after the user left.
        handler.removeCallbacks(openMain)
        super.onDestroy()
    }
}

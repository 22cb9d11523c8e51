package com.galrelio.printbluetooth

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.LicenseServerStub

/**
 * The start command (README): Robolectric is the Android host here. This starts the license
 * stand-in, points the app at it, starts MainActivity through the manifest's launcher intent,
 * lets start-up and the sync on resume finish, and prints what the main screen shows. Its name
 * keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartMainScreen {

    @Test
    fun run() {
        val served = LicenseServerStub.answered.get()
        val activity = launchMain().get()
        idleUntil(10_000) { LicenseServerStub.answered.get() > served }
        Thread.sleep(200)
        idleUntil { true }
        println("== ${activity.title} ==")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
        if (view is TextView && view.text.isNotEmpty()) println("[$id] ${view.text}")
        if (view is ImageButton) println("[$id] (${view.contentDescription})")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}

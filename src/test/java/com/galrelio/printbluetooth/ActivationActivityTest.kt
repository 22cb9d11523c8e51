/*
 * Robolectric tests of the activation screen, reached the same way the app reaches it: through the
 * license button on the main screen, answered by LicenseServerStub. openActivation launches the
 * main screen and follows the intent that screen starts. It then waits until the stub has answered
 * both screens' license syncs, so every test starts from a settled trial. The click helpers idle
 * the main looper after each click, and dialogs are read back through ShadowDialog.
 */
package com.galrelio.printbluetooth

import android.app.AlertDialog as FrameworkAlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class ActivationActivityTest {

    /** Opens the activation screen the way the app does: the license button on the main screen. */
    private fun openActivation(): ActivationActivity {
        // The count is taken before anything launches, so the wait below counts only the requests
        // made by these two screens.
        val served = LicenseServerStub.answered.get()
        val main = launchMain().get()
        main.findViewById<View>(R.id.btnLicense)!!.performClick()
        // Reusing the intent the main screen started keeps any extras that screen adds.
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(ActivationActivity::class.java, intent).setup().get()
        // both screens' syncs have been answered
        idleUntil { LicenseServerStub.answered.get() >= served + 2 }
        return activity
    }

    private fun ActivationActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun ActivationActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        // A condition that is already true runs the main looper exactly once, which handles
        // whatever the click posted.
        idleUntil { true }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private val clipboard get() = app.getSystemService(ClipboardManager::class.java)!!

    @Test
    fun showsTheTrialAndCopiesTheDeviceId() {
        val activity = openActivation()

        assertEquals("Uji Coba Gratis (5 Hari)", activity.text(R.id.tvStatusTitle))
        val id = activity.text(R.id.tvDeviceId)
        // A device id is PB followed by four dash-separated groups of four uppercase hex digits,
        // such as PB-1A2B-3C4D-5E6F-7A8B.
        assertTrue(id, id.matches(Regex("PB(-[0-9A-F]{4}){4}")))

        activity.click(R.id.btnCopyDeviceId)
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("ID Perangkat berhasil disalin: $id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactAdminOpensWhatsAppWithTheIdOrSaysItCannot() {
        val activity = openActivation()
        val id = activity.text(R.id.tvDeviceId)

        activity.click(R.id.btnContactAdmin)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("wa.me", view.data!!.host)
        assertTrue(view.data!!.getQueryParameter("text")!!.contains("ID perangkat/aplikasi: $id"))

        // With activity checking on, Robolectric throws when no installed activity can handle an
        // intent. The second click therefore has no handler for the link and must fall back to the
        // error toast.
        shadowOf(app).checkActivities(true)
        activity.click(R.id.btnContactAdmin)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tidak dapat membuka WhatsApp"))
    }

    @Test
    fun enteredCodeIsRefusedWhenEmptyAndByTheServerOtherwise() {
        val activity = openActivation()
        val served = LicenseServerStub.answered.get()
        activity.click(R.id.btnEnterCode)
        // Confirms the dialog with the code field still empty.
        latestDialog().getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals("Kode aktivasi tidak boleh kosong", ShadowToast.getTextOfLatestToast())
        // Gives a request time to reach the stub if one were sent. An unchanged count then shows
        // that the blank code sent nothing.
        Thread.sleep(200)
        assertEquals(served, LicenseServerStub.answered.get())

        activity.click(R.id.btnEnterCode)
        val dialog = latestDialog()
        // The spaces around the clip check that pasting trims the code.
        clipboard.setPrimaryClip(ClipData.newPlainText("kode", "  ACT-MEUCIQDexample  "))
        dialog.findViewById<View>(R.id.btnPasteCode)!!.performClick()
        assertEquals("ACT-MEUCIQDexample", dialog.findViewById<EditText>(R.id.etActivationCode)!!.text.toString())
        dialog.getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()

        // Waits for the refusal dialog. The status title checked afterwards shows that a refused
        // code leaves the trial as it was.
        idleUntil { latestDialog().title() == "Aktivasi Ditolak" }
        val message = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message.startsWith(LicenseServerStub.REFUSAL_MESSAGE))
        assertEquals("Uji Coba Gratis (5 Hari)", activity.text(R.id.tvStatusTitle))
    }

    @Test
    fun restoreFindsNoLicenseAndBackCloses() {
        val activity = openActivation()

        activity.click(R.id.btnRestoreLicense)
        // With no license on the server, a restore ends in the not-found dialog.
        idleUntil { latestDialog().title() == "Pemulihan Belum Ditemukan" }

        activity.click(R.id.btnBack)
        assertTrue(activity.isFinishing)
    }
}

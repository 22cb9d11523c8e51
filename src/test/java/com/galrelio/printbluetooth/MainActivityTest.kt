/*
 * Robolectric tests that drive the main screen end to end: scanning and picking printers,
 * connecting, printing, settings, intents from other apps and the license banner. Printers come
 * from the Bluetooth shadows that pairedPrinter sets up. PrinterOutput captures what the app
 * writes to the socket, so print tests can assert on exact bytes and text. launchConnected is the
 * shared setup: it grants permissions, picks the first row, connects and waits for the connected
 * status. Most steps wait through idleUntil, because the app's coroutines move work between
 * background threads and the main looper.
 */
package com.galrelio.printbluetooth

import android.Manifest
import android.app.Activity
import android.app.AlertDialog as FrameworkAlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galrelio.printbluetooth.license.LicenseManager
import com.galrelio.printbluetooth.storage.PrinterPreferences
import com.google.android.material.switchmaterial.SwitchMaterial
import android.widget.RadioButton
import android.widget.EditText
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun <T : View> MainActivity.view(id: Int): T = findViewById<T>(id)!!

    private fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

    private fun MainActivity.click(id: Int) {
        view<View>(id).performClick()
        idleUntil { true }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idleUntil { true }
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Kept in a field so tests that send new intents reach the same activity that launchConnected
     * created.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Launches with a paired printer picked and connected, and a reader on its socket. */
    private fun launchConnected(): Pair<MainActivity, PrinterOutput> {
        grantBluetoothPermissions()
        val device = pairedPrinter()
        controller = launchMain()
        val activity = controller.get()
        val rows = activity.view<RecyclerView>(R.id.rvDevices)
        // Robolectric does not lay out the list by itself. Measuring and laying it out by hand
        // creates the row holder that is clicked next.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        // Clicking the first row picks the printer and saves it, and the connect button needs that
        // pick.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.click(R.id.btnConnect)
        idleUntil { activity.text(R.id.tvStatusText) == "Terhubung: RPP02N" }
        // The reader starts with an empty buffer, so tests that check the first bytes see the
        // start of their own print.
        return activity to PrinterOutput(device)
    }

    /**
     * Auto-cut is on by default, so the cut bytes at the end of the buffer mark a finished print.
     */
    private fun PrinterOutput.waitForCut() = idleUntil { bytes().endsWith(CUT) }

    /**
     * ByteArray has no endsWith of its own. This compares the last tail.size bytes and is false
     * when the array is shorter than the tail.
     */
    private fun ByteArray.endsWith(tail: ByteArray) =
        size >= tail.size && copyOfRange(size - tail.size, size).contentEquals(tail)

    @Test
    fun startShowsTrialBannerPaperAndPairedPrinters() {
        grantBluetoothPermissions()
        pairedPrinter()
        val activity = launchMain().get()

        assertEquals("Uji Coba Gratis (5 Hari)", activity.text(R.id.tvLicenseBannerTitle))
        // A freshly started five-day trial can read as either 4 days 23 hours or 5 days 0 hours,
        // so both are accepted.
        assertTrue(activity.text(R.id.tvLicenseBannerSubtitle).matches(Regex("Sisa masa percobaan: (4 hari 23|5 hari 0) jam")))
        assertEquals("Kertas Aktif: 58 mm (32 Kolom)", activity.text(R.id.tvActivePaperSize))
        assertEquals(activity.getString(R.string.no_printer_selected), activity.text(R.id.tvSelectedPrinterInfo))
        // The one row is the printer that pairedPrinter set up, listed at start without any scan.
        assertEquals(1, activity.view<RecyclerView>(R.id.rvDevices).adapter!!.itemCount)
        assertEquals(View.GONE, activity.view<View>(R.id.tvEmptyDevices).visibility)
    }

    @Test
    fun scanAsksForPermissionAndBluetoothThenListsPairedAndFoundPrintersOnce() {
        val paired = pairedPrinter()
        // Bluetooth starts off, so the scan must first ask for permissions and then ask for the
        // adapter to be enabled, in that order.
        shadowOf(adapter).setEnabled(false)
        val activity = launchMain().get()

        activity.click(R.id.btnScan)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.BLUETOOTH_CONNECT))
        grantBluetoothPermissions()
        // An IntArray of zeros means every permission was granted, since PERMISSION_GRANTED is 0.
        // The grant above makes the app's own check agree.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        idleUntil { true }

        val enable = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        shadowOf(adapter).setEnabled(true)
        // Returning RESULT_OK to the enable request moves the screen into scanning, as the button
        // state and the discovering adapter show next.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null)
        idleUntil { true }
        assertFalse(activity.view<View>(R.id.btnScan).isEnabled)
        assertEquals(activity.getString(R.string.btn_scanning), activity.text(R.id.btnScan))
        assertTrue(adapter.isDiscovering)

        val found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")
        shadowOf(found).setName("Kasir 2")
        // The paired printer is broadcast as found too. Ending with two rows shows it is not
        // listed twice.
        for (device in listOf(found, paired)) {
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        }
        val rows = activity.view<RecyclerView>(R.id.rvDevices)
        idleUntil { rows.adapter!!.itemCount == 2 }

        // When discovery finishes, the scan button comes back and the progress bar is hidden.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        idleUntil { activity.view<View>(R.id.btnScan).isEnabled }
        assertEquals(activity.getString(R.string.btn_scan_printers), activity.text(R.id.btnScan))
        assertEquals(View.GONE, activity.view<View>(R.id.progressBarScan).visibility)
        assertEquals(2, rows.adapter!!.itemCount)
    }

    @Test
    fun pickingAPrinterSavesAndMarksItThenConnectAndDisconnectFollowTheState() {
        val (activity, _) = launchConnected()

        val preferences = PrinterPreferences(app)
        assertEquals("00:11:22:33:44:55", preferences.lastDeviceAddress)
        // Picking a row saves its address and puts the name and address on the info line.
        assertEquals("Printer: RPP02N (00:11:22:33:44:55)", activity.text(R.id.tvSelectedPrinterInfo))
        val rows = activity.view<RecyclerView>(R.id.rvDevices)
        assertTrue(rows.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        assertEquals("Berhasil terhubung ke RPP02N", toast())
        assertFalse(activity.view<View>(R.id.btnConnect).isEnabled)
        assertTrue(activity.view<View>(R.id.btnDisconnect).isEnabled)

        activity.click(R.id.btnDisconnect)
        assertEquals(activity.getString(R.string.status_disconnected), activity.text(R.id.tvStatusText))
        assertEquals(activity.getString(R.string.msg_disconnected), toast())
        assertTrue(activity.view<View>(R.id.btnConnect).isEnabled)
    }

    @Test
    fun connectNeedsAPickedPrinterAndBluetoothOn() {
        grantBluetoothPermissions()
        val activity = launchMain().get()
        activity.click(R.id.btnConnect)
        // Nothing has been picked on this first launch, so connect is refused.
        assertEquals(activity.getString(R.string.msg_select_printer_first), toast())

        // Auto-connect off keeps the second launch from connecting by itself. The adapter is never
        // enabled in this test, so connecting to the saved printer fails with the Bluetooth-off
        // message.
        PrinterPreferences(app).apply {
            autoConnect = false
            lastDeviceAddress = "00:11:22:33:44:55"
            lastDeviceName = "RPP02N"
        }
        val again = launchMain().get()
        again.click(R.id.btnConnect)
        assertEquals("Gagal: Bluetooth dalam keadaan mati", again.text(R.id.tvStatusText))
        assertEquals("Bluetooth dalam keadaan mati", toast())
    }

    @Test
    fun testPrintSendsTheTestPageToThePrinter() {
        val (activity, printer) = launchConnected()

        activity.click(R.id.btnTestPrint)
        printer.waitForCut()

        assertTrue(printer.text().contains("TES CETAK PRINTER"))
        assertTrue(printer.bytes().copyOfRange(0, 2).contentEquals(byteArrayOf(0x1B, 0x40)))
        idleUntil { toast() == activity.getString(R.string.msg_printing_success) }
    }

    @Test
    fun sampleReceiptSendsTheReceiptToThePrinter() {
        val (activity, printer) = launchConnected()

        activity.click(R.id.btnPrintReceipt)
        printer.waitForCut()

        val text = printer.text()
        assertTrue(text.contains("TOKO SENTOSA JAYA"))
        assertTrue(text.contains("  2 x Rp 18.000"))
        // On 58 mm paper the total line fills 32 columns: TOTAL is 5, the gap is 18 and Rp 66.000
        // is 9. This checks that the amount is pushed to the right edge.
        assertTrue(text.contains("TOTAL" + " ".repeat(18) + "Rp 66.000"))
    }

    @Test
    fun customPrintDialogPrintsTextWithAlignmentAndBold() {
        val (activity, printer) = launchConnected()

        activity.click(R.id.btnPrintCustom)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etCustomText)!!.setText("Halo Dunia")
        dialog.findViewById<RadioButton>(R.id.rbAlignCenter)!!.isChecked = true
        dialog.findViewById<CheckBox>(R.id.cbBold)!!.isChecked = true
        dialog.press(FrameworkAlertDialog.BUTTON_POSITIVE)
        printer.waitForCut()

        // The expected prefix is fixed bytes for the chosen alignment and bold, then the text with
        // a newline. Comparing from byte zero checks that nothing else comes before them.
        val expected = byteArrayOf(0x1B, 0x40, 0x1B, 0x40, 0x1B, 0x61, 1, 0x1B, 0x45, 1) + "Halo Dunia\n".toByteArray()
        assertTrue(printer.bytes().copyOfRange(0, expected.size).contentEquals(expected))
    }

    @Test
    fun customPrintRefusesBlankTextAndPrintsNeedAConnection() {
        val (activity, printer) = launchConnected()
        activity.click(R.id.btnPrintCustom)
        val dialog = latestDialog()
        // Text made only of spaces counts as blank and is refused with a toast.
        dialog.findViewById<EditText>(R.id.etCustomText)!!.setText("   ")
        dialog.press(FrameworkAlertDialog.BUTTON_POSITIVE)
        assertEquals("Teks cetak tidak boleh kosong", toast())

        // After a disconnect, the custom print dialog does not open again (the latest dialog is
        // still the old one), and test print is refused too.
        activity.click(R.id.btnDisconnect)
        activity.click(R.id.btnPrintCustom)
        assertEquals(activity.getString(R.string.msg_select_printer_first), toast())
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        activity.click(R.id.btnTestPrint)
        assertEquals(activity.getString(R.string.msg_select_printer_first), toast())
        // Leaves time for any late write, so a byte count of zero shows that nothing reached the
        // printer.
        Thread.sleep(200)
        assertEquals(0, printer.bytes().size)
    }

    @Test
    fun settingsAreSavedAndUsedByTheNextPrint() {
        val (activity, printer) = launchConnected()

        activity.click(R.id.btnSettings)
        val dialog = latestDialog()
        dialog.findViewById<RadioButton>(R.id.rbSettingsPaper80)!!.isChecked = true
        // Auto-cut off shows up below: the test page ends with four newlines and no cut bytes.
        dialog.findViewById<SwitchMaterial>(R.id.switchAutoCut)!!.isChecked = false
        dialog.findViewById<SwitchMaterial>(R.id.switchAutoConnect)!!.isChecked = false
        dialog.press(FrameworkAlertDialog.BUTTON_POSITIVE)

        assertEquals("Kertas Aktif: 80 mm (48 Kolom)", activity.text(R.id.tvActivePaperSize))
        assertEquals("Pengaturan berhasil disimpan.", toast())
        assertFalse(PrinterPreferences(app).autoConnect)

        activity.click(R.id.btnTestPrint)
        idleUntil { printer.text().endsWith("*** TES CETAK SUKSES ***\n\n\n\n") }
        // A 48-character rule shows that the 80 mm width from settings reached the next print.
        assertTrue(printer.text().contains("=".repeat(48) + "\n"))
        assertFalse(printer.bytes().endsWith(CUT))
    }

    @Test
    fun settingsClearTheSavedPrinterAndOpenActivation() {
        val (activity, _) = launchConnected()

        // The clear button resets the saved address, the info line and the connection status in
        // one step.
        activity.click(R.id.btnOpenSettings)
        latestDialog().findViewById<Button>(R.id.btnClearSavedPrinter)!!.performClick()
        idleUntil { true }
        assertNull(PrinterPreferences(app).lastDeviceAddress)
        assertEquals(activity.getString(R.string.no_printer_selected), activity.text(R.id.tvSelectedPrinterInfo))
        assertEquals(activity.getString(R.string.status_disconnected), activity.text(R.id.tvStatusText))

        activity.click(R.id.btnSettings)
        latestDialog().findViewById<Button>(R.id.btnOpenActivation)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivationActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun startConnectsToTheSavedPrinterWhenAutoConnectIsOn() {
        grantBluetoothPermissions()
        pairedPrinter()
        // autoConnect stays at its default of true, so the launch by itself must connect to the
        // saved address.
        PrinterPreferences(app).apply {
            lastDeviceAddress = "00:11:22:33:44:55"
            lastDeviceName = "RPP02N"
        }

        val activity = launchMain().get()

        idleUntil { activity.text(R.id.tvStatusText) == "Terhubung: RPP02N" }
        assertEquals("Printer: RPP02N (00:11:22:33:44:55)", activity.text(R.id.tvSelectedPrinterInfo))
    }

    /** Another app's intent, delivered to the activity that the manifest's filters pick. */
    private fun shared(intent: Intent): Intent {
        // Resolving through the package manager checks that the manifest's filters accept each
        // action, instead of naming the activity directly.
        val match = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return intent.setClassName(match.packageName, match.name)
    }

    @Test
    fun printIntentsFromOtherAppsOpenThePrefilledDialog() {
        val send = shared(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Dari WA"))
        val controller = launchMain(send)
        assertEquals("Dari WA", latestDialog().findViewById<EditText>(R.id.etCustomText)!!.text.toString())

        // A link with a text query parameter; the %20 arrives as a space in the prefilled dialog.
        controller.newIntent(shared(Intent(Intent.ACTION_VIEW, Uri.parse("printbluetooth://print?text=Halo%20Link"))))
        idleUntil { true }
        assertEquals("Halo Link", latestDialog().findViewById<EditText>(R.id.etCustomText)!!.text.toString())

        val shown = latestDialog()
        // This action carries no text, so no new dialog opens and the latest dialog stays the same
        // one.
        controller.newIntent(shared(Intent("com.galrelio.printbluetooth.action.PRINT")))
        idleUntil { true }
        assertTrue(ShadowDialog.getLatestDialog() === shown)
    }

    @Test
    fun autoPrintIntentPrintsAtOnceWhenConnected() {
        val (_, printer) = launchConnected()

        // With auto_print true and a printer connected, the text prints with no dialog and success
        // is shown as a toast.
        val intent = Intent("ru.a402d.rawbtprinter.action.PRINT").putExtra("text", "Nota otomatis").putExtra("auto_print", true)
        controller.newIntent(shared(intent))
        printer.waitForCut()

        assertTrue(printer.text().contains("Nota otomatis\n"))
        idleUntil { toast() == "Nota berhasil dicetak!" }
    }

    @Test
    fun aboutDialogShowsTheAppInfo() {
        val activity = launchMain().get()

        activity.click(R.id.btnAbout)

        assertEquals(activity.getString(R.string.about_content), latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun expiredTrialShowsOnTheBannerAndBlocksPrinting() {
        // The trial is expired before launch. Printing then stops at the expiry dialog, and no
        // bytes reach the socket.
        LicenseManager(app).simulateTrialExpiredForTesting()
        val (activity, printer) = launchConnected()
        assertEquals("Masa Uji Coba Berakhir", activity.text(R.id.tvLicenseBannerTitle))

        activity.click(R.id.btnTestPrint)

        val dialog = latestDialog()
        assertEquals("Masa Uji Coba Berakhir", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        Thread.sleep(200)
        assertEquals(0, printer.bytes().size)
    }

    @Test
    fun syncOnResumeAgainstTheRefusingServerKeepsTheLocalTrial() {
        // The count is taken before launch, so the wait sees the sync request from this launch.
        val before = stubs.LicenseServerStub.answered.get()
        val activity = launchMain().get()
        idleUntil { stubs.LicenseServerStub.answered.get() > before }
        // Gives the app time to handle the reply before the checks: no revoked flag, no server
        // time offset and the trial banner unchanged.
        Thread.sleep(100)
        idleUntil { true }

        val prefs = app.getSharedPreferences(LicenseManager.PREFS_LICENSE, 0)
        assertFalse(prefs.getBoolean(LicenseManager.KEY_WAS_REVOKED, false))
        assertEquals(0L, prefs.getLong(LicenseManager.KEY_SERVER_TIME_OFFSET, 0L))
        assertEquals("Uji Coba Gratis (5 Hari)", activity.text(R.id.tvLicenseBannerTitle))
    }

    private companion object {
        /**
         * The bytes that end each print when auto-cut is on. waitForCut and the auto-cut-off check
         * both depend on them.
         */
        val CUT = byteArrayOf(0x1D, 0x56, 0x01)
    }
}

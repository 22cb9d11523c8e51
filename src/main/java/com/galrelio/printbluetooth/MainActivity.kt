/*
 * Drives a Bluetooth receipt-printer screen: it lists printers, keeps one selected device,
 * connects through BluetoothManagerHelper and sends print jobs, with each print path gated by a
 * license check. Helper callbacks are posted with runOnUiThread, and updateConnectionUI turns each
 * ConnectionState into the isConnected flag, the status badge and the enabled state of the Connect
 * and Disconnect buttons. Paired and discovered printers are merged into discoveredDevices, with
 * duplicate addresses skipped, and a copy of that list goes to the adapter. Text can also arrive
 * by share, view or custom print intents and is either printed at once or shown in the custom
 * print dialog. onCreate must build the helper and the adapter before loadSavedPreferences, which
 * uses both.
 */
package com.galrelio.printbluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galrelio.printbluetooth.bluetooth.BluetoothDeviceItem
import com.galrelio.printbluetooth.bluetooth.BluetoothManagerHelper
import com.galrelio.printbluetooth.bluetooth.ConnectionState
import com.galrelio.printbluetooth.databinding.ActivityMainBinding
import com.galrelio.printbluetooth.databinding.DialogCustomPrintBinding
import com.galrelio.printbluetooth.databinding.DialogSettingsBinding
import com.galrelio.printbluetooth.escpos.Alignment
import com.galrelio.printbluetooth.escpos.PaperSize
import com.galrelio.printbluetooth.escpos.ReceiptTemplate
import com.galrelio.printbluetooth.license.LicenseManager
import com.galrelio.printbluetooth.license.LicenseStatus
import com.galrelio.printbluetooth.storage.PrinterPreferences
import com.galrelio.printbluetooth.ui.DeviceAdapter
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    internal lateinit var bluetoothHelper: BluetoothManagerHelper
    internal lateinit var preferences: PrinterPreferences
    private lateinit var licenseManager: LicenseManager
    /**
     * Filled by three paths: loadPairedDevices, the onDeviceFound callback and startScan's reset.
     * Each add site first checks the address, so a printer appears at most once, in the order it
     * was first seen.
     */
    private val discoveredDevices = mutableListOf<BluetoothDeviceItem>()
    private lateinit var deviceAdapter: DeviceAdapter
    /**
     * Written only by updateConnectionUI and true only for ConnectionState.Connected. The print
     * gates and the device-tap handler read it instead of asking the helper.
     */
    private var isConnected = false
    /**
     * Set by tapping a list row, restored from preferences at startup and cleared by the settings
     * dialog. When it is null, the Disconnected and Error states leave the Connect button
     * disabled.
     */
    private var selectedDevice: BluetoothDeviceItem? = null

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. A single denied permission fails the whole set. A grant always
     * continues with checkBluetoothAndScan, whether the Scan or the Connect button raised the
     * request.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.all { it.value }
        if (allGranted) {
            checkBluetoothAndScan()
        } else {
            showToast(getString(R.string.msg_permission_required))
        }
    }

    /**
     * RESULT_OK means the user switched Bluetooth on in the system prompt, so scanning starts
     * without checking the adapter again.
     */
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            startScan()
        } else {
            showToast(getString(R.string.msg_bluetooth_disabled))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferences = PrinterPreferences(this)
        licenseManager = LicenseManager(this)

        // The order matters: loadSavedPreferences reads the lateinit bluetoothHelper and
        // deviceAdapter. Calling it before initBluetoothHelper or setupUI would throw
        // UninitializedPropertyAccessException.
        initBluetoothHelper()
        setupUI()
        loadSavedPreferences()

        // Cek intent jika membuka app via share / open text
        handleIncomingPrintIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The banner is drawn at once from the locally known status and drawn again after the
        // server sync returns. The sync coroutine runs in lifecycleScope, so it is cancelled if
        // the activity is destroyed first.
        refreshLicenseBanner()
        lifecycleScope.launch {
            licenseManager.syncWithServer()
            refreshLicenseBanner()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Text delivered to an instance that is already running goes through the same handling as
        // the intent given at creation.
        intent?.let { handleIncomingPrintIntent(it) }
    }

    private fun initBluetoothHelper() {
        bluetoothHelper = BluetoothManagerHelper(
            context = this,
            scope = lifecycleScope,
            onStateChanged = { state ->
                runOnUiThread {
                    // Views may only be touched on the main thread, so each state change is posted
                    // there before the UI is updated.
                    updateConnectionUI(state)
                }
            },
            onDeviceFound = { device ->
                runOnUiThread {
                    // Discovery can report the same device more than once, and it may already be
                    // in the list from the paired devices. Matching on address keeps such repeats
                    // out of the list.
                    if (discoveredDevices.none { it.address == device.address }) {
                        discoveredDevices.add(device)
                        refreshDeviceList()
                    }
                }
            },
            onScanFinished = {
                runOnUiThread {
                    // Undoes exactly what startScan changed: the spinner, the disabled Scan button
                    // and the scanning label.
                    binding.progressBarScan.visibility = View.GONE
                    binding.btnScan.isEnabled = true
                    binding.btnScan.text = getString(R.string.btn_scan_printers)
                }
            }
        )
    }

    private fun setupUI() {
        // A tap saves the device as the last printer right away, before any connection is tried.
        // Connect is enabled only while nothing is connected, so a tap during a session cannot
        // start a second connection.
        deviceAdapter = DeviceAdapter { device ->
            selectedDevice = device
            preferences.lastDeviceAddress = device.address
            preferences.lastDeviceName = device.name
            updateSelectedDeviceText()
            binding.btnConnect.isEnabled = !isConnected
        }
        binding.rvDevices.layoutManager = LinearLayoutManager(this)
        binding.rvDevices.adapter = deviceAdapter

        // Button Actions
        binding.btnScan.setOnClickListener {
            // The action runs only if the permissions are already held. Otherwise the permission
            // request is launched and this action is not replayed afterwards.
            checkPermissionsAndProceed(ScanAction(this))
        }

        binding.btnConnect.setOnClickListener {
            // A local copy lets the mutable property be smart-cast to non-null after the check.
            val device = selectedDevice
            if (device == null) {
                showToast(getString(R.string.msg_select_printer_first))
                return@setOnClickListener
            }
            checkPermissionsAndProceed(ConnectAction(this, device))
        }

        binding.btnDisconnect.setOnClickListener {
            bluetoothHelper.disconnect()
            // The toast appears right after the disconnect call. The badge changes only when the
            // helper reports the new state.
            showToast(getString(R.string.msg_disconnected))
        }

        binding.btnTestPrint.setOnClickListener {
            // The suspend lambda returns a Result and is not run here. printWithConnectionCheck
            // invokes it inside its own coroutine once the license and connection checks pass.
            printWithConnectionCheck { TestPrintAction(this)() }
        }

        binding.btnPrintReceipt.setOnClickListener {
            printWithConnectionCheck { SampleReceiptPrintAction(this)() }
        }

        binding.btnPrintCustom.setOnClickListener {
            // The connection is checked before the dialog opens, so the user is not asked to type
            // text that cannot be sent. The license is checked when the dialog opens and checked
            // again when printing.
            if (!isConnected) {
                showToast(getString(R.string.msg_select_printer_first))
                return@setOnClickListener
            }
            showCustomPrintDialog()
        }

        binding.btnSettings.setOnClickListener {
            showSettingsDialog()
        }

        binding.btnOpenSettings.setOnClickListener {
            showSettingsDialog()
        }

        // The banner card and the license button both open the activation screen.
        binding.cardLicenseBanner.setOnClickListener {
            ActivationActivity.start(this)
        }

        binding.btnLicense.setOnClickListener {
            ActivationActivity.start(this)
        }

        binding.btnAbout.setOnClickListener {
            showAboutDialog()
        }
    }

    private fun loadSavedPreferences() {
        updateActivePaperSizeText()
        
        // Coba reconnect printer terakhir jika disimpan
        val lastAddress = preferences.lastDeviceAddress
        val lastName = preferences.lastDeviceName
        // Both the address and the name must be non-empty. A half-saved device is ignored and the
        // selection stays empty.
        if (!lastAddress.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
            selectedDevice = BluetoothDeviceItem(lastName, lastAddress, true)
            updateSelectedDeviceText()
            // The saved address is highlighted in the adapter even though the list may not contain
            // that device yet.
            deviceAdapter.setSelectedAddress(lastAddress)
            
            // Auto-connect needs the saved flag, permissions granted earlier and Bluetooth already
            // on. No permission or enable prompt is ever raised at startup.
            if (preferences.autoConnect && hasBluetoothPermissions()) {
                if (bluetoothHelper.isBluetoothEnabled()) {
                    selectedDevice?.let { bluetoothHelper.connectToDevice(it) }
                }
            }
        }

        // Paired devices are shown without discovery. If the permissions are missing, the list
        // stays empty until the user presses Scan.
        if (hasBluetoothPermissions()) {
            loadPairedDevices()
        }
    }

    private fun updateActivePaperSizeText() {
        binding.tvActivePaperSize.text = "Kertas Aktif: ${preferences.paperSize.label}"
    }

    private fun updateSelectedDeviceText() {
        val dev = selectedDevice
        binding.tvSelectedPrinterInfo.text = if (dev != null) {
            "Printer: ${dev.name} (${dev.address})"
        } else {
            getString(R.string.no_printer_selected)
        }
    }

    /**
     * This is the only writer of isConnected. Every branch resets both connection buttons, so no
     * earlier state leaves a stale enabled button behind.
     */
    private fun updateConnectionUI(state: ConnectionState) {
        when (state) {
            is ConnectionState.Disconnected -> {
                isConnected = false
                binding.tvStatusText.text = getString(R.string.status_disconnected)
                binding.indicatorStatusDot.backgroundTintList = ContextCompat.getColorStateList(this, R.color.status_disconnected)
                binding.layoutStatusBadge.setBackgroundColor(ContextCompat.getColor(this, R.color.status_disconnected_bg))
                
                // Connect becomes available again only if a device is still selected.
                binding.btnConnect.isEnabled = selectedDevice != null
                binding.btnDisconnect.isEnabled = false
            }
            is ConnectionState.Connecting -> {
                isConnected = false
                binding.tvStatusText.text = "Menghubungkan ke ${state.deviceName}…"
                binding.indicatorStatusDot.backgroundTintList = ContextCompat.getColorStateList(this, R.color.status_connecting)
                binding.layoutStatusBadge.setBackgroundColor(ContextCompat.getColor(this, R.color.status_connecting_bg))
                
                // Both buttons are off while connecting, which blocks a second connect or an early
                // disconnect until the helper reports a result.
                binding.btnConnect.isEnabled = false
                binding.btnDisconnect.isEnabled = false
            }
            is ConnectionState.Connected -> {
                isConnected = true
                binding.tvStatusText.text = "Terhubung: ${state.deviceName}"
                binding.indicatorStatusDot.backgroundTintList = ContextCompat.getColorStateList(this, R.color.status_connected)
                binding.layoutStatusBadge.setBackgroundColor(ContextCompat.getColor(this, R.color.status_connected_bg))
                
                binding.btnConnect.isEnabled = false
                binding.btnDisconnect.isEnabled = true
                showToast("Berhasil terhubung ke ${state.deviceName}")
            }
            is ConnectionState.Error -> {
                isConnected = false
                binding.tvStatusText.text = "Gagal: ${state.message}"
                binding.indicatorStatusDot.backgroundTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.layoutStatusBadge.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                
                binding.btnConnect.isEnabled = selectedDevice != null
                binding.btnDisconnect.isEnabled = false
                showToast(state.message)
            }
        }
    }

    private fun checkBluetoothAndScan() {
        if (!bluetoothHelper.isBluetoothSupported()) {
            showToast(getString(R.string.msg_bluetooth_unsupported))
            return
        }
        if (!bluetoothHelper.isBluetoothEnabled()) {
            // ACTION_REQUEST_ENABLE asks the system to show its enable-Bluetooth prompt. The
            // answer comes back in enableBluetoothLauncher.
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(enableIntent)
        } else {
            startScan()
        }
    }

    internal fun startScan() {
        binding.progressBarScan.visibility = View.VISIBLE
        binding.btnScan.isEnabled = false
        binding.btnScan.text = getString(R.string.btn_scanning)
        
        // Clearing first and then reloading paired devices restarts the list from bonded printers.
        // Devices found during discovery are then appended through onDeviceFound.
        discoveredDevices.clear()
        loadPairedDevices()
        bluetoothHelper.startDiscovery()
    }

    private fun loadPairedDevices() {
        val paired = bluetoothHelper.getPairedDevices()
        for (p in paired) {
            if (discoveredDevices.none { it.address == p.address }) {
                discoveredDevices.add(p)
            }
        }
        refreshDeviceList()
    }

    private fun refreshDeviceList() {
        // A snapshot copy is submitted, so later changes to discoveredDevices do not change the
        // list the adapter already holds.
        deviceAdapter.submitList(discoveredDevices.toList())
        
        // Toggles between the empty message and the list. After a scan is cleared, the empty
        // message shows until a device is added.
        if (discoveredDevices.isEmpty()) {
            binding.tvEmptyDevices.visibility = View.VISIBLE
            binding.rvDevices.visibility = View.GONE
        } else {
            binding.tvEmptyDevices.visibility = View.GONE
            binding.rvDevices.visibility = View.VISIBLE
        }
    }

    private fun printWithConnectionCheck(action: suspend () -> Result<Unit>) {
        // The license is checked before the connection, so a blocked user sees the activation
        // dialog even when no printer is connected.
        if (!checkLicenseAllowed()) return
        if (!isConnected) {
            showToast(getString(R.string.msg_select_printer_first))
            return
        }
        // The print runs in lifecycleScope, so a job still in flight is cancelled if the activity
        // is destroyed.
        lifecycleScope.launch {
            PrintAndReportAction(this@MainActivity, action)()
        }
    }

    /**
     * With the default empty string the text field starts blank. Intent text is passed in here to
     * prefill it.
     */
    private fun showCustomPrintDialog(prefilledText: String = "") {
        if (!checkLicenseAllowed()) return

        val dialogBinding = DialogCustomPrintBinding.inflate(LayoutInflater.from(this))
        if (prefilledText.isNotEmpty()) {
            dialogBinding.etCustomText.setText(prefilledText)
        }

        MaterialAlertDialogBuilder(this)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.dialog_btn_print) { _, _ ->
                val text = dialogBinding.etCustomText.text.toString().trim()
                // The text is trimmed first, so input that is only whitespace is rejected. The
                // dialog still closes, because a positive button dismisses it.
                if (text.isEmpty()) {
                    showToast("Teks cetak tidak boleh kosong")
                    return@setPositiveButton
                }
                
                // If no radio button is checked the id is -1, which falls through to LEFT along
                // with any other id.
                val alignment = when (dialogBinding.rgAlignment.checkedRadioButtonId) {
                    R.id.rbAlignCenter -> Alignment.CENTER
                    R.id.rbAlignRight -> Alignment.RIGHT
                    else -> Alignment.LEFT
                }
                val isBold = dialogBinding.cbBold.isChecked

                // The license is checked once more here, because time may have passed while the
                // dialog was open.
                printWithConnectionCheck { CustomPrintAction(this, text, alignment, isBold)() }
            }
            .setNegativeButton(R.string.dialog_btn_cancel, null)
            .show()
    }

    private fun showSettingsDialog() {
        val dialogBinding = DialogSettingsBinding.inflate(LayoutInflater.from(this))
        
        // Load states
        if (preferences.paperSize == PaperSize.PAPER_80MM) {
            dialogBinding.rbSettingsPaper80.isChecked = true
        } else {
            dialogBinding.rbSettingsPaper58.isChecked = true
        }
        
        dialogBinding.switchAutoCut.isChecked = preferences.autoCut
        dialogBinding.switchAutoConnect.isChecked = preferences.autoConnect

        val dialog = MaterialAlertDialogBuilder(this)
            .setView(dialogBinding.root)
            .setPositiveButton("Simpan") { _, _ ->
                // Save
                val newSize = if (dialogBinding.rbSettingsPaper80.isChecked) {
                    PaperSize.PAPER_80MM
                } else {
                    PaperSize.PAPER_58MM
                }
                // Preferences are written only on Simpan. Batal leaves every stored value as it
                // was.
                preferences.paperSize = newSize
                preferences.autoCut = dialogBinding.switchAutoCut.isChecked
                preferences.autoConnect = dialogBinding.switchAutoConnect.isChecked
                
                updateActivePaperSizeText()
                // Only the paper label needs redrawing. autoCut and autoConnect are read from
                // preferences at the point of use.
                showToast("Pengaturan berhasil disimpan.")
            }
            .setNegativeButton("Batal", null)
            .create()

        // The dialog is built with create() instead of show() so these button listeners can hold a
        // reference to it and dismiss it.
        dialogBinding.btnOpenActivation.setOnClickListener {
            dialog.dismiss()
            ActivationActivity.start(this)
        }

        dialogBinding.btnClearSavedPrinter.setOnClickListener {
            // Forgetting the printer clears four things together: the stored device, the
            // selection, the list highlight and the live connection. Afterwards no state still
            // points at the old device.
            preferences.clearLastDevice()
            selectedDevice = null
            deviceAdapter.setSelectedAddress(null)
            updateSelectedDeviceText()
            bluetoothHelper.disconnect()
            showToast("Memori printer terakhir dihapus.")
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showAboutDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.about_title)
            .setMessage(R.string.about_content)
            .setIcon(R.drawable.ic_launcher_foreground)
            .setPositiveButton("Tutup", null)
            .show()
    }

    private fun handleIncomingPrintIntent(intent: Intent) {
        // An intent without an action carries nothing to print, which is the usual case for a
        // plain launcher start.
        val action = intent.action ?: return
        var textToPrint: String? = null

        when (action) {
            Intent.ACTION_SEND -> {
                // Only an exact text/plain type is accepted. Other shared types leave textToPrint
                // null.
                if (intent.type == "text/plain") {
                    textToPrint = intent.getStringExtra(Intent.EXTRA_TEXT)
                }
            }
            Intent.ACTION_VIEW -> {
                val data = intent.data
                if (data != null) {
                    // A text query parameter takes priority. If there is none, the scheme-specific
                    // part of the URI, everything after the scheme and its colon, is used as the
                    // text.
                    textToPrint = data.getQueryParameter("text") ?: data.schemeSpecificPart
                }
            }
            "ru.a402d.rawbtprinter.action.PRINT", "com.galrelio.printbluetooth.action.PRINT" -> {
                // The two custom actions look for text in a fixed order: EXTRA_TEXT, then the
                // extra named "text", then "data". The first non-null value wins.
                textToPrint = intent.getStringExtra(Intent.EXTRA_TEXT)
                    ?: intent.getStringExtra("text")
                    ?: intent.getStringExtra("data")
            }
        }

        // A null or empty result means the intent was not a print request, so nothing happens.
        if (!textToPrint.isNullOrEmpty()) {
            if (!checkLicenseAllowed()) return
            val shouldAutoPrint = intent.getBooleanExtra("auto_print", false)
            // Printing goes straight out only when the caller sets auto_print and a printer is
            // already connected. In every other case the text opens in the custom print dialog.
            if (shouldAutoPrint && isConnected) {
                lifecycleScope.launch {
                    // Direct printing uses the saved paper size and autoCut with the template
                    // defaults, so no alignment or bold choice is applied.
                    val bytes = ReceiptTemplate.buildCustomPrint(
                        paperSize = preferences.paperSize,
                        text = textToPrint,
                        autoCut = preferences.autoCut
                    )
                    // sendData returns a Result, and each outcome is shown as a toast.
                    bluetoothHelper.sendData(bytes)
                        .onSuccess { showToast("Nota berhasil dicetak!") }
                        .onFailure { showToast("Gagal mencetak: ${it.localizedMessage}") }
                }
            } else {
                showCustomPrintDialog(textToPrint)
            }
        }
    }

    private fun refreshLicenseBanner() {
        // The status is recomputed on every call. Each branch sets the same eight banner
        // properties, so switching states leaves nothing from the previous one.
        val status = licenseManager.checkStatus()
        when (status) {
            is LicenseStatus.LifetimeActive -> {
                binding.layoutLicenseBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.status_connected_bg))
                binding.ivLicenseBannerIcon.setImageResource(R.drawable.ic_verified)
                binding.ivLicenseBannerIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_connected)
                binding.tvLicenseBannerTitle.text = "Lisensi Aktif Seumur Hidup"
                binding.tvLicenseBannerTitle.setTextColor(ContextCompat.getColor(this, R.color.status_connected))
                binding.tvLicenseBannerSubtitle.text = "Aplikasi aktif seumur hidup tanpa biaya langganan & tanpa watermark"
                binding.tvLicenseBannerAction.text = "Detail"
                binding.tvLicenseBannerAction.setTextColor(ContextCompat.getColor(this, R.color.status_connected))
            }
            is LicenseStatus.TrialActive -> {
                binding.layoutLicenseBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light))
                binding.ivLicenseBannerIcon.setImageResource(R.drawable.ic_key)
                binding.ivLicenseBannerIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.primary)
                binding.tvLicenseBannerTitle.text = "Uji Coba Gratis (5 Hari)"
                binding.tvLicenseBannerTitle.setTextColor(ContextCompat.getColor(this, R.color.primary))
                binding.tvLicenseBannerSubtitle.text = "Sisa masa percobaan: ${status.formattedRemaining}"
                binding.tvLicenseBannerAction.text = "Aktivasi"
                binding.tvLicenseBannerAction.setTextColor(ContextCompat.getColor(this, R.color.primary))
            }
            is LicenseStatus.TrialExpired -> {
                binding.layoutLicenseBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivLicenseBannerIcon.setImageResource(R.drawable.ic_info)
                binding.ivLicenseBannerIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvLicenseBannerTitle.text = "Masa Uji Coba Berakhir"
                binding.tvLicenseBannerTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvLicenseBannerSubtitle.text = "Fitur cetak terkunci. Aktifkan lisensi seumur hidup (Rp50.000)."
                binding.tvLicenseBannerAction.text = "Beli Rp50rb"
                binding.tvLicenseBannerAction.setTextColor(ContextCompat.getColor(this, R.color.status_error))
            }
            is LicenseStatus.ClockTampered -> {
                binding.layoutLicenseBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivLicenseBannerIcon.setImageResource(R.drawable.ic_info)
                binding.ivLicenseBannerIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvLicenseBannerTitle.text = "Peringatan Waktu Sistem"
                binding.tvLicenseBannerTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvLicenseBannerSubtitle.text = "Perubahan jam HP terdeteksi. Silakan aktifkan lisensi resmi."
                binding.tvLicenseBannerAction.text = "Aktivasi"
                binding.tvLicenseBannerAction.setTextColor(ContextCompat.getColor(this, R.color.status_error))
            }
            is LicenseStatus.LicenseRevoked -> {
                binding.layoutLicenseBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivLicenseBannerIcon.setImageResource(R.drawable.ic_info)
                binding.ivLicenseBannerIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvLicenseBannerTitle.text = "Lisensi Dicabut"
                binding.tvLicenseBannerTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvLicenseBannerSubtitle.text = "Lisensi perangkat ini telah dicabut oleh Admin. Hubungi WhatsApp."
                binding.tvLicenseBannerAction.text = "Bantuan"
                binding.tvLicenseBannerAction.setTextColor(ContextCompat.getColor(this, R.color.status_error))
            }
            is LicenseStatus.OfflineLeaseExpired -> {
                binding.layoutLicenseBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivLicenseBannerIcon.setImageResource(R.drawable.ic_info)
                binding.ivLicenseBannerIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvLicenseBannerTitle.text = "Verifikasi Berkala Diperlukan"
                binding.tvLicenseBannerTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvLicenseBannerSubtitle.text = "Aplikasi telah offline >30 hari. Sambungkan internet untuk validasi."
                binding.tvLicenseBannerAction.text = "Validasi"
                binding.tvLicenseBannerAction.setTextColor(ContextCompat.getColor(this, R.color.status_error))
            }
        }
    }

    private fun checkLicenseAllowed(): Boolean {
        val status = licenseManager.checkStatus()
        // canPrint alone decides whether printing may go ahead. The dialog below appears only when
        // it is false.
        if (status.canPrint) return true
        
        // ClockTampered gets its own message. Every other blocked status, including a revoked
        // license or an expired offline lease, gets the trial-ended text and title.
        val message = if (status is LicenseStatus.ClockTampered) {
            "Terdeteksi perubahan tanggal sistem HP ke masa lalu.\n\n" +
            "Silakan sesuaikan jam perangkat Anda atau lakukan aktivasi lisensi resmi seumur hidup (Rp50.000) untuk melanjutkan mencetak nota."
        } else {
            "Masa uji coba gratis 5 hari telah berakhir.\n\n" +
            "Untuk terus mencetak nota kasir dan menghubungkan printer Bluetooth tanpa batas, " +
            "silakan aktifkan lisensi resmi seumur hidup seharga Rp50.000 (sekali bayar tanpa biaya bulanan)."
        }
        
        MaterialAlertDialogBuilder(this)
            .setTitle("Masa Uji Coba Berakhir")
            .setMessage(message)
            .setIcon(R.drawable.ic_info)
            .setPositiveButton("Aktivasi Sekarang") { _, _ ->
                ActivationActivity.start(this)
            }
            .setNegativeButton("Nanti", null)
            .show()
        // Returns false after showing the dialog, and every caller then stops without printing.
        return false
    }

    private fun checkPermissionsAndProceed(action: () -> Unit) {
        if (hasBluetoothPermissions()) {
            action()
        } else {
            requestBluetoothPermissions()
        }
    }

    private fun hasBluetoothPermissions(): Boolean {
        // Android 12 (API 31) and later use the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // permissions. Older versions need BLUETOOTH, BLUETOOTH_ADMIN and fine location for
        // discovery.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestBluetoothPermissions() {
        // This must request the same sets that hasBluetoothPermissions checks. Otherwise a grant
        // could still fail the check and the request would be launched again.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        permissionLauncher.launch(permissions)
    }

    internal fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Bluetooth resources are released when the activity ends. The helper's callbacks refer to
        // this activity's views.
        bluetoothHelper.onDestroy()
    }
}

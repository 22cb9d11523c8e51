/*
 * Shows the app's license state and lets the user copy the device ID, contact the admin, enter an
 * activation code or restore a license. onCreate builds the one LicenseManager, wires the buttons,
 * renders the stored status at once, then syncs with the server and renders again. Restore and
 * activation each show a progress dialog that cannot be dismissed, run a suspending LicenseManager
 * call in lifecycleScope, and then show a result dialog. The result dialog's buttons either redraw
 * the status panel through refreshLicenseUI or open the admin chat.
 */
package com.galrelio.printbluetooth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galrelio.printbluetooth.databinding.ActivityActivationBinding
import com.galrelio.printbluetooth.databinding.DialogActivateCodeBinding
import com.galrelio.printbluetooth.license.LicenseManager
import com.galrelio.printbluetooth.license.LicenseStatus
import kotlinx.coroutines.launch

/**
 * Every method reads the views through binding and every license call goes through licenseManager,
 * so both must be set in onCreate before anything else runs.
 */
class ActivationActivity : AppCompatActivity() {

    /**
     * lateinit: any access before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityActivationBinding
    /**
     * One instance, built with this activity as its Context, serves status, device ID, sync,
     * restore and activation for the whole screen.
     */
    private lateinit var licenseManager: LicenseManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActivationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come before setupUI and refreshLicenseUI, since both read licenseManager straight
        // away.
        licenseManager = LicenseManager(this)

        // Listeners and the device ID label are set first, so the screen can be used while the
        // sync below is still running.
        setupUI()
        // Renders the locally known status without waiting for the network.
        refreshLicenseUI()
        // Runs last, so the second render can only replace a status that is already on screen.
        syncWithServerSilently()
    }

    private fun syncWithServerSilently() {
        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed,
        // so the view updates after the sync never touch a destroyed screen.
        lifecycleScope.launch {
            // The sync result is not read; the panel is redrawn either way from whatever
            // checkStatus reports afterwards.
            licenseManager.syncWithServer()
            refreshLicenseUI()
        }
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Read once here and captured by the copy and contact listeners below.
        val deviceId = licenseManager.getDeviceId()
        binding.tvDeviceId.text = deviceId

        binding.btnCopyDeviceId.setOnClickListener {
            // The first argument becomes the ClipData label; only deviceId is the copied text.
            copyToClipboard("ID Lisensi Print Bluetooth", deviceId)
            Toast.makeText(this, "ID Perangkat berhasil disalin: $deviceId", Toast.LENGTH_SHORT).show()
        }

        binding.btnContactAdmin.setOnClickListener {
            openWhatsAppAdmin(deviceId)
        }

        binding.btnEnterCode.setOnClickListener {
            showActivationCodeDialog()
        }

        binding.btnRestoreLicense.setOnClickListener {
            handleRestoreLicense()
        }
    }

    /**
     * Maps the current LicenseStatus to background, icon, tint, title, subtitle and button texts.
     * Views keep whatever the previous call gave them, so a property that a branch leaves unset
     * keeps its earlier value.
     */
    private fun refreshLicenseUI() {
        val status = licenseManager.checkStatus()

        when (status) {
            is LicenseStatus.LifetimeActive -> {
                binding.layoutStatusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.status_connected_bg))
                binding.ivStatusIcon.setImageResource(R.drawable.ic_verified)
                binding.ivStatusIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_connected)
                binding.tvStatusTitle.text = "Lisensi Aktif Seumur Hidup"
                binding.tvStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.status_connected))
                binding.tvStatusSubtitle.text = "Aplikasi teraktivasi penuh seumur hidup. Tanpa watermark & tanpa biaya perpanjangan."
                binding.btnEnterCode.text = "Lisensi Sudah Aktif (Seumur Hidup)"
                // Only this branch disables the button. Every other branch sets isEnabled back to
                // true, so a later refresh, for example after a sync, makes it usable again.
                binding.btnEnterCode.isEnabled = false
                binding.btnContactAdmin.text = "Hubungi Admin Support"
            }
            is LicenseStatus.TrialActive -> {
                binding.layoutStatusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light))
                binding.ivStatusIcon.setImageResource(R.drawable.ic_info)
                binding.ivStatusIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.primary)
                binding.tvStatusTitle.text = "Uji Coba Gratis (5 Hari)"
                binding.tvStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.primary))
                // formattedRemaining comes ready-formatted from TrialActive and is inserted as-is.
                binding.tvStatusSubtitle.text = "Sisa masa percobaan: ${status.formattedRemaining}.\nSemua fitur cetak berfungsi penuh tanpa watermark."
                binding.btnEnterCode.isEnabled = true
                binding.btnEnterCode.text = "Saya Sudah Membayar / Aktivasi Lisensi"
                binding.btnContactAdmin.text = "Hubungi Admin untuk Pembayaran"
            }
            is LicenseStatus.TrialExpired -> {
                binding.layoutStatusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivStatusIcon.setImageResource(R.drawable.ic_info)
                binding.ivStatusIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvStatusTitle.text = "Masa Uji Coba Berakhir"
                binding.tvStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvStatusSubtitle.text = "Masa gratis 5 hari telah berakhir. Aktifkan lisensi seumur hidup (Rp50.000) untuk membuka kembali fitur cetak."
                binding.btnEnterCode.isEnabled = true
                binding.btnEnterCode.text = "Saya Sudah Membayar / Aktivasi Lisensi"
                binding.btnContactAdmin.text = "Hubungi Admin untuk Pembayaran"
            }
            is LicenseStatus.ClockTampered -> {
                binding.layoutStatusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivStatusIcon.setImageResource(R.drawable.ic_info)
                binding.ivStatusIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvStatusTitle.text = "Waktu Jam Sistem Tidak Valid"
                binding.tvStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvStatusSubtitle.text = "Terdeteksi perubahan tanggal sistem ke masa lalu. Silakan sesuaikan jam HP atau aktifkan lisensi resmi."
                binding.btnEnterCode.isEnabled = true
            }
            is LicenseStatus.LicenseRevoked -> {
                binding.layoutStatusContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.status_error_bg))
                binding.ivStatusIcon.setImageResource(R.drawable.ic_info)
                binding.ivStatusIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_error)
                binding.tvStatusTitle.text = "Lisensi Telah Dicabut"
                binding.tvStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.status_error))
                binding.tvStatusSubtitle.text = "Lisensi pada perangkat ini telah dinonaktifkan atau dipindahkan. Hubungi admin untuk informasi lebih lanjut."
                binding.btnEnterCode.isEnabled = true
                binding.btnEnterCode.text = "Saya Sudah Membayar / Aktivasi Lisensi"
                binding.btnContactAdmin.text = "Hubungi Admin Support"
            }
            is LicenseStatus.OfflineLeaseExpired -> {
                // 0xFFFEF3C7 is above Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the
                // low 32 bits as ARGB with full alpha.
                binding.layoutStatusContainer.setBackgroundColor(0xFFFEF3C7.toInt()) // light amber
                binding.ivStatusIcon.setImageResource(R.drawable.ic_info)
                binding.ivStatusIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.status_warning)
                binding.tvStatusTitle.text = "Masa Validasi Offline Berakhir"
                binding.tvStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.status_warning))
                // daysOffline is read from the OfflineLeaseExpired status, so the number shown is
                // whatever that status reports.
                binding.tvStatusSubtitle.text = "Aplikasi telah offline lebih dari 30 hari (${status.daysOffline} hari). Hubungkan perangkat ke internet untuk sinkronisasi lisensi."
                binding.btnEnterCode.isEnabled = true
                binding.btnEnterCode.text = "Sinkronisasi / Masukkan Kode"
                binding.btnContactAdmin.text = "Hubungi Admin Support"
            }
        }
    }

    /**
     * Asks the server for an existing license on this device and offers manual entry or contact
     * when none is found.
     */
    private fun handleRestoreLicense() {
        // setCancelable(false) keeps the user from closing this dialog while the request runs; the
        // coroutine below closes it.
        val progressDialog = MaterialAlertDialogBuilder(this)
            .setTitle("Memeriksa Server Lisensi...")
            .setMessage("Menghubungi server lisensi untuk memeriksa status perangkat ${licenseManager.getDeviceId()}...")
            .setCancelable(false)
            .create()
        progressDialog.show()

        lifecycleScope.launch {
            // Suspends until the server answers; the result is a Result whose success value is the
            // text shown to the user.
            val result = licenseManager.restoreLicense()
            // Dismissed before both branches, so the progress dialog never stays behind the result
            // dialog.
            progressDialog.dismiss()

            if (result.isSuccess) {
                // getOrNull is the success message; it is passed to setMessage without further
                // checks.
                val msg = result.getOrNull()
                // The status panel is redrawn only when OK is tapped, not when the dialog opens.
                MaterialAlertDialogBuilder(this@ActivationActivity)
                    .setTitle("Pemulihan Lisensi Berhasil!")
                    .setMessage(msg)
                    .setIcon(R.drawable.ic_verified)
                    .setPositiveButton("OK") { _, _ ->
                        refreshLicenseUI()
                    }
                    .show()
            } else {
                // The exception is not read here, so every failure shows this same not-found text
                // and the same three choices.
                MaterialAlertDialogBuilder(this@ActivationActivity)
                    .setTitle("Pemulihan Belum Ditemukan")
                    .setMessage("Belum ada catatan pembelian lisensi untuk ID perangkat ini di server.\n\nJika Anda sudah membayar Rp50.000 atau ingin memasukkan kode secara manual, silakan pilih opsi di bawah.")
                    .setIcon(R.drawable.ic_info)
                    .setPositiveButton("Masukkan Kode") { _, _ ->
                        showActivationCodeDialog(isRestore = true)
                    }
                    .setNeutralButton("Hubungi Admin") { _, _ ->
                        openWhatsAppAdmin(licenseManager.getDeviceId())
                    }
                    .setNegativeButton("Tutup", null)
                    .show()
            }
        }
    }

    /**
     * isRestore only picks the dialog title; both paths submit the code through executeActivation.
     */
    private fun showActivationCodeDialog(isRestore: Boolean = false) {
        // A new binding is inflated for each dialog, so text typed earlier is not kept.
        val dialogBinding = DialogActivateCodeBinding.inflate(LayoutInflater.from(this))

        // Fills the field with the trimmed clipboard text.
        dialogBinding.btnPasteCode.setOnClickListener {
            val clip = getFromClipboard()
            // A clip of only spaces passes this check and then becomes an empty field after trim.
            if (!clip.isNullOrEmpty()) {
                dialogBinding.etActivationCode.setText(clip.trim())
                Toast.makeText(this, "Kode ditempel dari clipboard", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Clipboard kosong", Toast.LENGTH_SHORT).show()
            }
        }

        val title = if (isRestore) "Masukkan Kode Lisensi" else "Aktivasi Lisensi Print Bluetooth"

        MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setView(dialogBinding.root)
            .setPositiveButton("Aktivasi Sekarang") { _, _ ->
                val code = dialogBinding.etActivationCode.text.toString().trim()
                // The default AlertDialog button closes the dialog even on empty input, so after
                // this toast the user must open the dialog again.
                if (code.isEmpty()) {
                    Toast.makeText(this, "Kode aktivasi tidak boleh kosong", Toast.LENGTH_SHORT).show()
                } else {
                    executeActivation(code)
                }
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    /**
     * Sends the code to LicenseManager behind a progress dialog that cannot be dismissed and shows
     * the outcome.
     */
    private fun executeActivation(code: String) {
        val progressDialog = MaterialAlertDialogBuilder(this)
            .setTitle("Memverifikasi Lisensi...")
            .setMessage("Sedang memverifikasi kode aktivasi dengan tanda tangan digital dan server...")
            .setCancelable(false)
            .create()
        progressDialog.show()

        lifecycleScope.launch {
            // Suspends until activateWithCode returns a Result; its failure carries the reason
            // shown to the user.
            val result = licenseManager.activateWithCode(code)
            // Closed before any result dialog, as in handleRestoreLicense.
            progressDialog.dismiss()

            // On success the panel is redrawn only when the positive button is tapped.
            if (result.isSuccess) {
                val msg = result.getOrNull()
                MaterialAlertDialogBuilder(this@ActivationActivity)
                    .setTitle("Aktivasi Berhasil!")
                    .setMessage("$msg\n\nSelamat! Anda kini dapat mencetak nota thermal seumur hidup tanpa batas waktu, tanpa biaya langganan, dan tanpa watermark.")
                    .setIcon(R.drawable.ic_verified)
                    .setPositiveButton("Mulai Cetak") { _, _ ->
                        refreshLicenseUI()
                    }
                    .show()
            } else {
                val err = result.exceptionOrNull()
                // Falls back to a fixed text when there is no exception or the exception has no
                // message.
                val errMsg = err?.message ?: "Kode aktivasi tidak valid."
                MaterialAlertDialogBuilder(this@ActivationActivity)
                    .setTitle("Aktivasi Ditolak")
                    .setMessage("$errMsg\n\nID Perangkat: ${licenseManager.getDeviceId()}\n\nPastikan Anda telah melakukan pembayaran Rp50.000 ke Admin WhatsApp (081200000000).")
                    .setIcon(R.drawable.ic_info)
                    .setPositiveButton("Hubungi Admin") { _, _ ->
                        openWhatsAppAdmin(licenseManager.getDeviceId())
                    }
                    .setNegativeButton("Coba Lagi", null)
                    .show()
            }
        }
    }

    /**
     * Builds a prefilled chat message that carries the device ID and opens it through a wa.me
     * link.
     */
    private fun openWhatsAppAdmin(deviceId: String) {
        // trimIndent removes the common indent and the blank first and last lines, so the message
        // starts at the greeting.
        val message = """
            Halo Admin, saya ingin membeli lisensi seumur hidup aplikasi Print Bluetooth seharga Rp50.000.
            
            ID perangkat/aplikasi: $deviceId
            
            Mohon informasi pembayaran dan proses aktivasi lisensi saya.
        """.trimIndent()

        // Uri.encode percent-encodes spaces and newlines, so the whole message stays one text
        // query value.
        val url = "https://wa.me/6281200000000?text=" + Uri.encode(message)

        // startActivity throws ActivityNotFoundException when nothing can open the link; the catch
        // turns that into a toast instead of a crash.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Tidak dapat membuka WhatsApp. Silakan hubungi langsung ke nomor 081200000000", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Replaces the system clipboard's primary clip with a plain-text clip.
     */
    private fun copyToClipboard(label: String, text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Returns null when there is no clip, when the clip has no items, or when the first item has
     * no text.
     */
    private fun getFromClipboard(): String? {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        if (clip != null && clip.itemCount > 0) {
            // Only the first item is read; any further items in the clip are ignored.
            return clip.getItemAt(0).text?.toString()
        }
        return null
    }


    companion object {
        /**
         * Opens this screen with an explicit intent; it adds no extras or flags, so the screen
         * gets everything it needs from LicenseManager.
         */
        fun start(context: Context) {
            val intent = Intent(context, ActivationActivity::class.java)
            context.startActivity(intent)
        }
    }
}

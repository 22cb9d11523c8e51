package com.galrelio.printbluetooth

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.galrelio.printbluetooth.bluetooth.BluetoothManagerHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.LicenseServerStub

val app: Application get() = RuntimeEnvironment.getApplication()

/** The license stand-in, started once per test JVM on 127.0.0.1. */
val stubServerUrl: String by lazy { LicenseServerStub.start() }

/** The network rule: the license client is pointed at a server on 127.0.0.1 before any use. */
fun pointLicenseClientAt(url: String = stubServerUrl) {
    app.getSharedPreferences("pb_server_license_prefs", Context.MODE_PRIVATE).edit()
        .putString("custom_license_server_url", url).commit()
}

/** Starts the launcher activity the way Android does: through the manifest's launcher intent. */
fun launchMain(intent: Intent? = null): ActivityController<MainActivity> {
    pointLicenseClientAt()
    val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    idleUntil { true }
    return controller
}

/** Runs the main looper until the condition holds; coroutines hop between IO threads and main. */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun grantBluetoothPermissions() {
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
}

val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

/** A paired printer on Robolectric's Bluetooth shadows, with the adapter switched on. */
fun pairedPrinter(name: String = "RPP02N", address: String = "00:11:22:33:44:55"): BluetoothDevice {
    shadowOf(adapter).setEnabled(true)
    val device = adapter.getRemoteDevice(address)
    shadowOf(device).setName(name)
    shadowOf(adapter).setBondedDevices(setOf(device))
    return device
}

/**
 * Reads what the app writes to the printer socket. The socket's output is a pipe, so it is read
 * on a thread of its own while the app prints.
 */
class PrinterOutput(device: BluetoothDevice) {
    private val bytes = ByteArrayOutputStream()
    private val sink = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothManagerHelper.SPP_UUID)).outputStreamSink

    init {
        Thread {
            val buffer = ByteArray(4096)
            try {
                while (true) {
                    val n = sink.read(buffer)
                    if (n < 0) break
                    synchronized(bytes) { bytes.write(buffer, 0, n) }
                }
            } catch (e: IOException) {
                // the app closed the socket
            }
        }.apply { isDaemon = true }.start()
    }

    fun bytes(): ByteArray = synchronized(bytes) { bytes.toByteArray() }

    fun text(): String = String(bytes(), Charsets.ISO_8859_1)
}

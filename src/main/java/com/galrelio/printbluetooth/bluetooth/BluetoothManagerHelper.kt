/*
 * Wraps the Android Bluetooth adapter to list bonded devices, run discovery, open one RFCOMM
 * connection and write raw bytes to it. Discovery results arrive through a broadcast receiver that
 * is registered on the first scan and reported through the onDeviceFound and onScanFinished
 * callbacks. The connection is opened on an IO coroutine, and all connection states are reported
 * on the main thread through onStateChanged. The socket, its output stream and the connected
 * device item are shared state: connectToDevice sets them, sendData reads them, and disconnect
 * clears them. Call onDestroy when done so the receiver and socket are released.
 */
package com.galrelio.printbluetooth.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bantuan utama untuk mengelola koneksi Bluetooth Classic (SPP),
 * scan perangkat, dan transmisi byte mentah ke printer.
 */
class BluetoothManagerHelper(
    private val context: Context,
    private val scope: CoroutineScope,
    private val onStateChanged: (ConnectionState) -> Unit,
    private val onDeviceFound: (BluetoothDeviceItem) -> Unit,
    private val onScanFinished: () -> Unit
) {
    companion object {
        // UUID standar SPP (Serial Port Profile) untuk koneksi Bluetooth Classic ke printer
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * The safe cast yields null when the service is missing, which leaves bluetoothAdapter null so
     * isBluetoothSupported returns false and every operation exits early.
     */
    private val bluetoothManager: BluetoothManager? =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    /**
     * Read once at construction; later adapter changes are seen only through its isEnabled and
     * isDiscovering checks.
     */
    val bluetoothAdapter: BluetoothAdapter? = bluetoothManager?.adapter

    private var activeSocket: BluetoothSocket? = null
    private var outputStream: OutputStream? = null
    private var isReceiverRegistered = false

    /**
     * Set only after a socket reports connected, and reset to null by every disconnect, including
     * the one that runs when a connect fails.
     */
    var currentConnectedDevice: BluetoothDeviceItem? = null
        private set

    // Broadcast Receiver untuk menemukan perangkat Bluetooth di sekitar
    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast with a null intent or null action is ignored.
            val action = intent?.action ?: return
            when (action) {
                BluetoothDevice.ACTION_FOUND -> {
                    // From API 33 (TIRAMISU) the typed getParcelableExtra overload is used; older
                    // versions fall back to the untyped, deprecated one.
                    val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent?.getParcelableExtra(
                            BluetoothDevice.EXTRA_DEVICE,
                            BluetoothDevice::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    }

                    device?.let {
                        // A null name gets the unnamed label, while a SecurityException thrown on
                        // reading the name gets the generic label, so one device still yields an
                        // item either way.
                        val deviceName = try {
                            it.name ?: "Perangkat Tanpa Nama"
                        } catch (e: SecurityException) {
                            "Perangkat Bluetooth"
                        }
                        onDeviceFound(
                            BluetoothDeviceItem(
                                name = deviceName,
                                address = it.address,
                                isPaired = it.bondState == BluetoothDevice.BOND_BONDED
                            )
                        )
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    onScanFinished()
                }
            }
        }
    }

    fun isBluetoothSupported(): Boolean = bluetoothAdapter != null

    fun isBluetoothEnabled(): Boolean = bluetoothAdapter?.isEnabled == true

    fun getPairedDevices(): List<BluetoothDeviceItem> {
        val adapter = bluetoothAdapter ?: return emptyList()
        return try {
            // A SecurityException anywhere in reading the list discards the whole result and
            // returns empty rather than a partial list.
            adapter.bondedDevices.map {
                BluetoothDeviceItem(
                    name = it.name ?: "Printer Bluetooth",
                    address = it.address,
                    isPaired = true
                )
            }
        } catch (e: SecurityException) {
            emptyList()
        }
    }

    fun startDiscovery(): Boolean {
        val adapter = bluetoothAdapter ?: return false
        // With the adapter off it returns false before the receiver is registered, so no callbacks
        // can follow.
        if (!adapter.isEnabled) return false

        // Daftarkan BroadcastReceiver secara dinamis
        registerReceiverIfNeeded()

        // Hentikan pencarian yang sedang berlangsung jika ada
        if (adapter.isDiscovering) {
            // A scan already running is cancelled so the call below starts a fresh one; its return
            // value becomes this method's result.
            adapter.cancelDiscovery()
        }

        return try {
            adapter.startDiscovery()
        } catch (e: SecurityException) {
            false
        }
    }

    fun stopDiscovery() {
        val adapter = bluetoothAdapter ?: return
        if (adapter.isDiscovering) {
            try {
                adapter.cancelDiscovery()
            } catch (e: SecurityException) {
                // Tangkap izin
            }
        }
    }

    private fun registerReceiverIfNeeded() {
        if (!isReceiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            // BroadcastReceiver registration
            context.registerReceiver(discoveryReceiver, filter)
            // The flag blocks double registration; unregisterReceiver clears it, so the next
            // startDiscovery registers again.
            isReceiverRegistered = true
        }
    }

    fun unregisterReceiver() {
        if (isReceiverRegistered) {
            try {
                // Any exception from unregistering is swallowed and the flag is cleared anyway, so
                // repeated calls are harmless.
                context.unregisterReceiver(discoveryReceiver)
            } catch (e: Exception) {
                // Ignored
            }
            isReceiverRegistered = false
        }
    }

    fun connectToDevice(deviceItem: BluetoothDeviceItem) {
        val adapter = bluetoothAdapter
        if (adapter == null) {
            onStateChanged(ConnectionState.Error("Bluetooth tidak didukung pada perangkat ini"))
            return
        }
        if (!adapter.isEnabled) {
            onStateChanged(ConnectionState.Error("Bluetooth dalam keadaan mati"))
            return
        }

        // Tutup koneksi lama jika ada
        disconnect()

        // The blocking connect runs on an IO thread, while each callback switches to Main.
        scope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                onStateChanged(ConnectionState.Connecting(deviceItem.name))
            }

            stopDiscovery()

            try {
                val remoteDevice: BluetoothDevice = adapter.getRemoteDevice(deviceItem.address)

                // Buat soket koneksi (Fallback ke createRfcommSocket via refleksi jika gagal)
                var tempSocket: BluetoothSocket? = null

                // Two attempts are made: the SPP service-record socket first, then the reflective
                // channel socket. A failed socket is closed before the next try.
                try {
                    tempSocket = remoteDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                    tempSocket.connect()
                } catch (e: IOException) {
                    try { tempSocket?.close() } catch (closeError: Exception) {}
                    // Fallback: createRfcommSocket lewat refleksi pada kanal 1
                    try {
                        val method = remoteDevice.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                        // If the reflective call returns something that is not a BluetoothSocket,
                        // tempSocket becomes null, connect is skipped without an exception, and
                        // the check below throws instead.
                        tempSocket = method.invoke(remoteDevice, 1) as? BluetoothSocket
                        tempSocket?.connect()
                    } catch (e2: Exception) {
                        try { tempSocket?.close() } catch (closeError: Exception) {}
                        // The message carries the first attempt's error, so for example an
                        // original "Connection refused" still matches the text check in the outer
                        // catch.
                        throw IOException("Gagal menghubungkan ke printer: ${e.localizedMessage}")
                    }
                }

                // Fields are assigned only after the socket reports connected, so sendData never
                // sees a half-built connection.
                if (tempSocket != null && tempSocket.isConnected) {
                    activeSocket = tempSocket
                    outputStream = tempSocket.outputStream
                    currentConnectedDevice = deviceItem

                    withContext(Dispatchers.Main) {
                        onStateChanged(ConnectionState.Connected(deviceItem.name, deviceItem.address))
                    }
                } else {
                    throw IOException("Koneksi socket tidak tersambung.")
                }
            } catch (e: Exception) {
                // Resets the shared fields, which also emits Disconnected before the Error below.
                disconnect() // Bersihkan jika error
                withContext(Dispatchers.Main) {
                    // The raw message is matched case-insensitively: "Connection refused" and
                    // "Host is down" get specific texts, and anything else is shown after a
                    // prefix, with a default when the message is null.
                    val errMsg = when {
                        e.message?.contains("Connection refused", ignoreCase = true) == true ->
                            "Koneksi ditolak oleh printer. Pastikan printer hidup & siap."
                        e.message?.contains("Host is down", ignoreCase = true) == true ->
                            "Printer tidak terjangkau atau mati."
                        else -> "Gagal koneksi: ${e.message ?: "Periksa printer Bluetooth Anda"}"
                    }
                    onStateChanged(ConnectionState.Error(errMsg))
                }
            }
        }
    }

    /**
     * Failures are returned as Result rather than thrown. A not-connected call fails without
     * touching state or firing callbacks.
     */
    suspend fun sendData(bytes: ByteArray): Result<Unit> = withContext(Dispatchers.IO) {
        // The fields are copied to locals so the check and the write use the same references even
        // if disconnect clears the fields meanwhile.
        val stream = outputStream
        val socket = activeSocket
        if (socket == null || !socket.isConnected || stream == null) {
            return@withContext Result.failure(IOException("Printer belum terhubung"))
        }

        try {
            stream.write(bytes)
            stream.flush()
            Result.success(Unit)
        } catch (e: Exception) {
            // A write or flush failure tears the connection down, so the next sendData fails at
            // once with the not-connected error.
            disconnect()
            withContext(Dispatchers.Main) {
                onStateChanged(ConnectionState.Error("Terputus saat mencetak: ${e.message}"))
            }
            Result.failure(e)
        }
    }

    fun disconnect() {
        // Stream and socket are closed in separate try blocks, so a failure closing the stream
        // still lets the socket close.
        try {
            outputStream?.close()
        } catch (e: Exception) {}

        try {
            activeSocket?.close()
        } catch (e: Exception) {}

        outputStream = null
        activeSocket = null
        currentConnectedDevice = null
        // This is emitted on every call while the scope is active, even when nothing was open, and
        // on the main thread: at once when disconnect runs there, else posted before a later Error.
        scope.launch(Dispatchers.Main.immediate) { onStateChanged(ConnectionState.Disconnected) }
    }

    /**
     * Discovery is stopped and the receiver unregistered before the connection closes.
     */
    fun onDestroy() {
        stopDiscovery()
        unregisterReceiver()
        disconnect()
    }
}

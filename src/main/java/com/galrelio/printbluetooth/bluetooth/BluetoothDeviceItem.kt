package com.galrelio.printbluetooth.bluetooth

/**
 * Model data untuk menyimpan informasi perangkat Bluetooth.
 */
data class BluetoothDeviceItem(
    val name: String,
    val address: String,
    val isPaired: Boolean = false,
    val isPrinterLikely: Boolean = true
)

/*
 * Sealed set of printer connection states; only Connected carries an address, while Error carries
 * a message instead of a device.
 */
package com.galrelio.printbluetooth.bluetooth

/**
 * Merepresentasikan status koneksi printer Bluetooth.
 */
sealed class ConnectionState {
    object Disconnected : ConnectionState()
    data class Connecting(val deviceName: String) : ConnectionState()
    data class Connected(val deviceName: String, val deviceAddress: String) : ConnectionState()
    data class Error(val message: String) : ConnectionState()
}

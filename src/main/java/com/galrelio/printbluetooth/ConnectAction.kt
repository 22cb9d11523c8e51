/*
 * Packages a connect request for one chosen device as a no-argument function that can be called
 * later.
 */
package com.galrelio.printbluetooth

import com.galrelio.printbluetooth.bluetooth.BluetoothDeviceItem

class ConnectAction(
    private val activity: MainActivity,
    private val device: BluetoothDeviceItem
) : () -> Unit {
    override fun invoke() {
        activity.bluetoothHelper.connectToDevice(device)
    }
}

/*
 * Builds the sample receipt for the current paper size and auto-cut preferences and returns the
 * Bluetooth helper's send Result.
 */
package com.galrelio.printbluetooth

import com.galrelio.printbluetooth.escpos.ReceiptTemplate

class SampleReceiptPrintAction(private val activity: MainActivity) {
    suspend operator fun invoke(): Result<Unit> {
        val sampleData = ReceiptTemplate.buildSampleReceipt(
            activity.preferences.paperSize,
            activity.preferences.autoCut
        )
        return activity.bluetoothHelper.sendData(sampleData)
    }
}

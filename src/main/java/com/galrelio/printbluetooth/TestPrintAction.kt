/*
 * Builds the test page from preferences read at call time and returns the Bluetooth helper's send
 * Result unchanged.
 */
package com.galrelio.printbluetooth

import com.galrelio.printbluetooth.escpos.ReceiptTemplate

class TestPrintAction(private val activity: MainActivity) {
    suspend operator fun invoke(): Result<Unit> {
        val testData = ReceiptTemplate.buildTestPrint(
            activity.preferences.paperSize,
            activity.preferences.autoCut
        )
        return activity.bluetoothHelper.sendData(testData)
    }
}

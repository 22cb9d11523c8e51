/*
 * Prints user-entered text as a receipt, with its alignment and boldness fixed when the action is
 * constructed.
 */
package com.galrelio.printbluetooth

import com.galrelio.printbluetooth.escpos.Alignment
import com.galrelio.printbluetooth.escpos.ReceiptTemplate

class CustomPrintAction(
    private val activity: MainActivity,
    private val text: String,
    private val alignment: Alignment,
    private val isBold: Boolean
) {
    suspend operator fun invoke(): Result<Unit> {
        // Paper size and auto-cut are read from preferences only when the action is invoked, so
        // later settings changes apply.
        val data = ReceiptTemplate.buildCustomPrint(
            activity.preferences.paperSize,
            text,
            alignment,
            isBold,
            activity.preferences.autoCut
        )
        return activity.bluetoothHelper.sendData(data)
    }
}

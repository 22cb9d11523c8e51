/*
 * Checks the PrinterPreferences defaults and that a paper size written by one instance is read by
 * a new one. It also checks that clearing the last printer through one instance clears it for
 * another while keeping the paper size.
 */
package com.galrelio.printbluetooth.storage

import com.galrelio.printbluetooth.app
import com.galrelio.printbluetooth.escpos.PaperSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrinterPreferencesTest {

    @Test
    fun defaultsPaperRoundTripAndClearingTheLastPrinter() {
        val preferences = PrinterPreferences(app)
        assertEquals(PaperSize.PAPER_58MM, preferences.paperSize)
        assertTrue(preferences.autoCut && preferences.autoConnect)

        preferences.paperSize = PaperSize.PAPER_80MM
        preferences.lastDeviceAddress = "00:11:22:33:44:55"
        preferences.lastDeviceName = "RPP02N"
        val reread = PrinterPreferences(app)
        assertEquals(PaperSize.PAPER_80MM, reread.paperSize)

        // Cleared through reread but checked through preferences, so both instances must read the
        // same stored values.
        reread.clearLastDevice()
        assertNull(preferences.lastDeviceAddress)
        assertNull(preferences.lastDeviceName)
        assertEquals(PaperSize.PAPER_80MM, preferences.paperSize)
    }
}

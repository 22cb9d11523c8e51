/*
 * Connects BluetoothManagerHelper to a paired printer under Robolectric, makes a print write fail,
 * and checks which connection states are reported, in what order and on which thread. Only the
 * first callback is watched: it records each state together with the thread that delivered it.
 */
package com.galrelio.printbluetooth.bluetooth

import android.os.Looper
import com.galrelio.printbluetooth.app
import com.galrelio.printbluetooth.idleUntil
import com.galrelio.printbluetooth.pairedPrinter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothManagerHelperTest {
    @Test
    fun aPrintWriteThatFailsReportsDisconnectedThenErrorOnTheMainThread() {
        val device = pairedPrinter()
        val states = mutableListOf<ConnectionState>()
        val threads = mutableListOf<Thread>()
        val scope = MainScope()
        // Each state is logged beside the thread that called back, so the last assertion can check
        // every delivery against the main looper's thread.
        val helper = BluetoothManagerHelper(app, scope, { states += it; threads += Thread.currentThread() }, {}, {})
        helper.connectToDevice(BluetoothDeviceItem("RPP02N", device.address, isPaired = true))
        idleUntil { states.lastOrNull() is ConnectionState.Connected }

        // The printer goes away: the reading end of the socket's pipe is closed, so the write fails.
        shadowOf(device.createRfcommSocketToServiceRecord(BluetoothManagerHelper.SPP_UUID)).outputStreamSink.close()
        scope.launch { helper.sendData(byteArrayOf(0x1B, 0x40)) }
        idleUntil { states.last() is ConnectionState.Error }

        // Error must be the last state, with Disconnected directly before it.
        assertEquals(ConnectionState.Disconnected, states[states.size - 2])
        assertEquals(listOf(Looper.getMainLooper().thread), threads.distinct())
    }
}

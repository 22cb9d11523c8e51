/*
 * Wraps the activity's scan start as a no-argument function.
 */
package com.galrelio.printbluetooth

class ScanAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startScan()
    }
}

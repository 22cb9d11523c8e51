/*
 * Keeps the picked printer and the print settings as keys in one SharedPreferences file. Each
 * property reads the file on get and writes it on set, so nothing is held in this object between
 * calls. Setters use apply(), which updates the in-memory values at once and writes to disk later,
 * so a get right after a set already sees the new value.
 */
package com.galrelio.printbluetooth.storage

import android.content.Context
import com.galrelio.printbluetooth.escpos.PaperSize

/**
 * Printer settings and the last picked printer, kept in a private SharedPreferences file.
 */
class PrinterPreferences(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_PRINTER, Context.MODE_PRIVATE)

    private companion object {
        const val PREFS_PRINTER = "pb_printer_prefs"
        const val KEY_LAST_DEVICE_ADDRESS = "last_device_address"
        const val KEY_LAST_DEVICE_NAME = "last_device_name"
        const val KEY_PAPER_SIZE = "paper_size"
        const val KEY_AUTO_CUT = "auto_cut"
        const val KEY_AUTO_CONNECT = "auto_connect"
    }

    /**
     * Setting null removes the key, because the editor treats a null string as a removal. The
     * getter then returns null again.
     */
    var lastDeviceAddress: String?
        get() = prefs.getString(KEY_LAST_DEVICE_ADDRESS, null)
        set(value) = prefs.edit().putString(KEY_LAST_DEVICE_ADDRESS, value).apply()

    var lastDeviceName: String?
        get() = prefs.getString(KEY_LAST_DEVICE_NAME, null)
        set(value) = prefs.edit().putString(KEY_LAST_DEVICE_NAME, value).apply()

    /**
     * Stored by enum name. A missing or unknown name reads as 58 mm, EscPosBuilder's default.
     */
    var paperSize: PaperSize
        get() {
            val name = prefs.getString(KEY_PAPER_SIZE, null)
            // Matches the exact enum name. A null name (nothing saved) or a name that no constant
            // has falls through to the default.
            return PaperSize.values().firstOrNull { it.name == name } ?: PaperSize.PAPER_58MM
        }
        set(value) = prefs.edit().putString(KEY_PAPER_SIZE, value.name).apply()

    /**
     * This switch and autoConnect both read as true until a false has been saved.
     */
    var autoCut: Boolean
        get() = prefs.getBoolean(KEY_AUTO_CUT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_CUT, value).apply()

    var autoConnect: Boolean
        get() = prefs.getBoolean(KEY_AUTO_CONNECT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_CONNECT, value).apply()

    /**
     * Removes both keys in one edit, so the address and the name are cleared in the same write.
     */
    fun clearLastDevice() {
        prefs.edit()
            .remove(KEY_LAST_DEVICE_ADDRESS)
            .remove(KEY_LAST_DEVICE_NAME)
            .apply()
    }
}

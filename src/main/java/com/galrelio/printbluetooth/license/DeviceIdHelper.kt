/*
 * Builds a per-install identifier in the form PB-XXXX-XXXX-XXXX-XXXX and caches it in private
 * shared preferences, so later calls return the stored value. It also normalizes ids by trimming
 * and uppercasing, and hashes build properties with SHA-256. The id comes from ANDROID_ID, or from
 * a random UUID when that is missing, empty or equals one rejected value.
 */
package com.galrelio.printbluetooth.license

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlin.text.Charsets

object DeviceIdHelper {

    private const val PREFS_DEVICE = "pb_device_identity_prefs"
    private const val KEY_CACHED_ID = "cached_device_id"

    /**
     * Returns the cached device identity, or builds and caches one in format:
     * PB-XXXX-XXXX-XXXX-XXXX
     */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_DEVICE, Context.MODE_PRIVATE)
        // A stored empty string counts as absent, so the id is rebuilt.
        prefs.getString(KEY_CACHED_ID, null)?.let {
            if (it.isNotEmpty()) return it
        }

        var rawId: String? = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }

        // Structural fallback if ANDROID_ID is faulty or missing
        if (rawId.isNullOrEmpty() || rawId.equals("9774d56d682e549c", ignoreCase = true)) {
            rawId = UUID.randomUUID().toString().replace("-", "")
        }

        // Uppercasing before the filter keeps lowercase hex digits; other characters are dropped.
        // The !! holds because a null rawId was replaced above.
        val cleanHex = rawId!!.uppercase(Locale.US).replace(Regex("[^0-9A-F]"), "")
        val formatted = formatToGroups(cleanHex)
        
        prefs.edit().putString(KEY_CACHED_ID, formatted).apply()
        return formatted
    }

    private fun formatToGroups(hex: String): String {
        // The fixed suffix guarantees 16 characters, e.g. "ABC" becomes "ABC0123456789ABC"; longer
        // input keeps only its first 16.
        val paddedHex = (hex + "0123456789ABCDEF").substring(0, 16)
        val g1 = paddedHex.substring(0, 4)
        val g2 = paddedHex.substring(4, 8)
        val g3 = paddedHex.substring(8, 12)
        val g4 = paddedHex.substring(12, 16)
        return "PB-$g1-$g2-$g3-$g4"
    }

    fun normalizeId(rawId: String): String {
        return rawId.trim().uppercase(Locale.US)
    }

    fun getHardwareHash(): String {
        return try {
            val rawSource = "${Build.MANUFACTURER}|${Build.BRAND}|${Build.MODEL}|${Build.HARDWARE}|${Build.BOARD}"
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(rawSource.toByteArray(Charsets.UTF_8))
            // Each byte becomes two lowercase hex digits, 64 in all.
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            "unknown_hardware_hash"
        }
    }
}

/*
 * Closed set of licensing outcomes where canPrint is true only for an active trial or lifetime
 * license; expired, tampered, revoked and offline-lease states block printing.
 */
package com.galrelio.printbluetooth.license

sealed class LicenseStatus {
    object TrialExpired : LicenseStatus()
    data class TrialActive(
        val remainingMillis: Long,
        val formattedRemaining: String
    ) : LicenseStatus()
    data class LifetimeActive(val activationCode: String) : LicenseStatus()
    object ClockTampered : LicenseStatus()
    object LicenseRevoked : LicenseStatus()
    data class OfflineLeaseExpired(val daysOffline: Long) : LicenseStatus()

    val canPrint: Boolean
        get() = this is LifetimeActive || this is TrialActive
}

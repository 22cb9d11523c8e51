/*
 * Decides whether the app is in trial, lifetime-activated, revoked, trial-expired,
 * offline-lease-expired or clock-tampered state, keeping all license state in one private
 * SharedPreferences file. checkStatus reads only that cache, with no network. syncWithServer,
 * activateWithCode and restoreLicense run on the IO dispatcher, call the server client, check any
 * returned token against this device's id, and write the result back into the same keys so later
 * checkStatus calls see it. Trial timing remembers the latest time seen, so winding the wall clock
 * back does not add trial time.
 */
package com.galrelio.printbluetooth.license

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LicenseManager(private val context: Context) {

    /**
     * Every method reads and writes this one file. apply() saves to disk in the background, but
     * later reads in the same process see the new values at once.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_LICENSE, Context.MODE_PRIVATE)

    val serverClient = ServerLicenseClient(context)

    companion object {
        const val PREFS_LICENSE = "pb_license_prefs"
        const val KEY_TRIAL_ENDS_AT = "trial_ends_at_timestamp"
        const val KEY_IS_ACTIVATED = "is_license_activated"
        const val KEY_WAS_REVOKED = "is_license_revoked_by_admin"
        const val KEY_ACTIVATION_CODE = "activation_code"
        const val KEY_LIFETIME_TOKEN = "lifetime_license_token"
        const val KEY_LAST_ONLINE_CHECK = "last_online_validation_time"
        const val KEY_LAST_KNOWN_TIME = "last_known_timestamp"
        const val KEY_LAST_ELAPSED_REALTIME = "last_elapsed_realtime"
        const val KEY_SERVER_TIME_OFFSET = "server_time_offset"

        // Five days: 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms.
        const val TRIAL_DURATION_MILLIS = 5L * 24L * 60L * 60L * 1000L
        // Two minutes (120,000 ms). Small backward clock corrections within this window are not
        // treated as tampering.
        const val CLOCK_ROLLBACK_TOLERANCE_MS = 2L * 60L * 1000L
        const val MAX_OFFLINE_LEASE_DAYS = 30L
        // 30 days = 2,592,000,000 ms. This is larger than Int's maximum, so every factor is a Long
        // literal.
        const val MAX_OFFLINE_LEASE_MS = MAX_OFFLINE_LEASE_DAYS * 24L * 60L * 60L * 1000L

        const val ADMIN_PHONE_NUMBER = "081234567890"
        const val ADMIN_WHATSAPP_NUMBER = "6281234567890"
        const val LICENSE_PRICE_TEXT = "Rp50.000"
    }

    fun getDeviceId(): String = DeviceIdHelper.getDeviceId(context)

    /**
     * Returns the current status of the locally cached license state.
     */
    fun checkStatus(): LicenseStatus {
        // One wall-clock reading is used for every comparison in this call.
        val systemClockNow = System.currentTimeMillis()
        val wasRevoked = prefs.getBoolean(KEY_WAS_REVOKED, false)
        // A revoked flag overrides any stored token or trial, so this is checked first.
        if (wasRevoked) {
            return LicenseStatus.LicenseRevoked
        }

        val isActivated = prefs.getBoolean(KEY_IS_ACTIVATED, false)
        val lifetimeToken = prefs.getString(KEY_LIFETIME_TOKEN, null)
        val activationCodeString = prefs.getString(KEY_ACTIVATION_CODE, null)

        if (isActivated) {
            // The stored lifetime token is used if present. Otherwise the saved activation code is
            // checked instead.
            val targetToken = lifetimeToken ?: activationCodeString
            if (!targetToken.isNullOrEmpty() && LicenseSecurity.verifyLifetimeToken(getDeviceId(), targetToken)) {
                val lastOnlineCheckTime = prefs.getLong(KEY_LAST_ONLINE_CHECK, 0L)
                // A zero value means no online check was ever recorded, and the lease is not
                // enforced. Example: a last check 31 days ago gives about 2,678,400,000 ms, which
                // exceeds the lease, so the result is OfflineLeaseExpired(31).
                if (lastOnlineCheckTime > 0L) {
                    val offlineElapsed = systemClockNow - lastOnlineCheckTime
                    if (offlineElapsed > MAX_OFFLINE_LEASE_MS) {
                        val daysOffline = offlineElapsed / (24L * 60L * 60L * 1000L)
                        return LicenseStatus.OfflineLeaseExpired(daysOffline)
                    }
                }
                return LicenseStatus.LifetimeActive(targetToken)
            } else {
                // If verification fails, only the activation flag is cleared. The token strings
                // stay stored, and control falls through to the trial logic below.
                prefs.edit().putBoolean(KEY_IS_ACTIVATED, false).apply()
            }
        }

        val lastKnownTime = prefs.getLong(KEY_LAST_KNOWN_TIME, 0L)
        // Example: if lastKnown is 1,000,000,000,000, a clock reading 60,000 ms earlier passes. A
        // reading 180,000 ms earlier is more than 120,000 ms back, so it returns ClockTampered.
        if (lastKnownTime > 0L && systemClockNow < lastKnownTime - CLOCK_ROLLBACK_TOLERANCE_MS) {
            return LicenseStatus.ClockTampered
        }

        // Within the tolerance, the remembered time is used instead, so a small rollback cannot
        // lengthen the remaining trial.
        val safeCurrentTime = maxOf(systemClockNow, lastKnownTime)

        // The stored high-water mark only ever moves forward.
        if (safeCurrentTime > lastKnownTime) {
            prefs.edit().putLong(KEY_LAST_KNOWN_TIME, safeCurrentTime).apply()
        }

        var trialEndsAt = prefs.getLong(KEY_TRIAL_ENDS_AT, 0L)
        // The first call with no stored end time starts the trial. It also records
        // elapsedRealtime, which this class never reads back.
        if (trialEndsAt == 0L) {
            trialEndsAt = systemClockNow + TRIAL_DURATION_MILLIS
            prefs.edit()
                .putLong(KEY_TRIAL_ENDS_AT, trialEndsAt)
                .putLong(KEY_LAST_KNOWN_TIME, systemClockNow)
                .putLong(KEY_LAST_ELAPSED_REALTIME, SystemClock.elapsedRealtime())
                .apply()
        }

        // Example: an end time 90,000,000 ms after safeCurrentTime gives TrialActive with "1 hari
        // 1 jam".
        val remainingMillis = trialEndsAt - safeCurrentTime
        return if (remainingMillis > 0L) {
            LicenseStatus.TrialActive(
                remainingMillis = remainingMillis,
                formattedRemaining = formatRemaining(remainingMillis)
            )
        } else {
            LicenseStatus.TrialExpired
        }
    }

    /**
     * Registers the device and turns the server reply into local state. A failed network call
     * comes back as Result.failure and leaves prefs untouched.
     */
    suspend fun syncWithServer(): Result<LicenseStatus> = withContext(Dispatchers.IO) {
        val hardwareHash = DeviceIdHelper.getHardwareHash()
        val id = getDeviceId()

        serverClient.registerDevice(id, hardwareHash)
            .mapCatching { response ->
                val systemClockNow = System.currentTimeMillis()
                val serverTime = response.serverTime
                // This offset is saved before any branch runs, but nothing in this class reads it.
                val offset = serverTime - systemClockNow
                prefs.edit().putLong(KEY_SERVER_TIME_OFFSET, offset).apply()

                val serverStatusRevoked = response.status == "LICENSE_REVOKED"
                // Branch order matters: revocation wins over a valid token, and a signed lifetime
                // token wins over any trial status.
                when {
                    serverStatusRevoked -> {
                        prefs.edit()
                            .putBoolean(KEY_IS_ACTIVATED, false)
                            .putBoolean(KEY_WAS_REVOKED, true)
                            .remove(KEY_LIFETIME_TOKEN)
                            .remove(KEY_ACTIVATION_CODE)
                            .apply()
                        LicenseStatus.LicenseRevoked
                    }
                    (response.isActivated || response.status == "LIFETIME_ACTIVE") && !response.token.isNullOrEmpty()
                            && LicenseSecurity.verifyLifetimeToken(getDeviceId(), response.token!!) -> {
                        val token = response.token!!
                        prefs.edit()
                            .putBoolean(KEY_IS_ACTIVATED, true)
                            .putBoolean(KEY_WAS_REVOKED, false)
                            .putLong(KEY_LAST_ONLINE_CHECK, serverTime)
                            .putString(KEY_LIFETIME_TOKEN, token)
                            .apply()
                        LicenseStatus.LifetimeActive(token)
                    }
                    // If the server reports the device as not activated while the local flag says
                    // activated, this is treated the same as revocation.
                    !response.isActivated && prefs.getBoolean(KEY_IS_ACTIVATED, false) -> {
                        prefs.edit()
                            .putBoolean(KEY_IS_ACTIVATED, false)
                            .putBoolean(KEY_WAS_REVOKED, true)
                            .remove(KEY_LIFETIME_TOKEN)
                            .remove(KEY_ACTIVATION_CODE)
                            .apply()
                        LicenseStatus.LicenseRevoked
                    }
                    response.status == "TRIAL_ACTIVE" && (response.token.isNullOrEmpty()
                            || LicenseSecurity.verifyTrialToken(getDeviceId(), response.trialEndsAt, response.token!!)) -> {
                        val endsAt = if (response.token.isNullOrEmpty()) {
                            // Without a signed token the server may only shorten the local trial, never extend it
                            val localEndsAt = prefs.getLong(KEY_TRIAL_ENDS_AT, 0L)
                            // Example: with a local end of T and a server end of T plus two days,
                            // T is kept. With no local trial, the cap is now plus five days.
                            val maxEndsAt = if (localEndsAt > 0L) localEndsAt else systemClockNow + TRIAL_DURATION_MILLIS
                            minOf(response.trialEndsAt, maxEndsAt)
                        } else {
                            response.trialEndsAt
                        }
                        prefs.edit()
                            .putBoolean(KEY_IS_ACTIVATED, false)
                            .putBoolean(KEY_WAS_REVOKED, false)
                            .putLong(KEY_TRIAL_ENDS_AT, endsAt)
                            .putLong(KEY_LAST_KNOWN_TIME, serverTime)
                            .putLong(KEY_LAST_ONLINE_CHECK, serverTime)
                            .putLong(KEY_LAST_ELAPSED_REALTIME, SystemClock.elapsedRealtime())
                            .apply()
                        // Remaining time is measured against server time and floored at zero. A
                        // past end date still yields TrialActive with 0 ms and "0 menit
                        // (berakhir)".
                        val rem = (endsAt - serverTime).coerceAtLeast(0L)
                        LicenseStatus.TrialActive(rem, formatRemaining(rem))
                    }
                    // The server's end time is stored as-is. No token is checked in this branch.
                    response.status == "TRIAL_EXPIRED" -> {
                        prefs.edit()
                            .putBoolean(KEY_IS_ACTIVATED, false)
                            .putBoolean(KEY_WAS_REVOKED, false)
                            .putLong(KEY_TRIAL_ENDS_AT, response.trialEndsAt)
                            .putLong(KEY_LAST_ONLINE_CHECK, serverTime)
                            .apply()
                        LicenseStatus.TrialExpired
                    }
                    else -> {
                        // Any other reply falls back to the cached state. The offset was already
                        // saved above.
                        checkStatus()
                    }
                }
            }
    }

    /**
     * Tries the server first, then falls back to checking the code offline. Either success sets
     * the activated flag and clears revocation.
     */
    suspend fun activateWithCode(rawCode: String): Result<String> = withContext(Dispatchers.IO) {
        val cleanCode = LicenseSecurity.cleanActivationCode(rawCode)
        if (cleanCode.isEmpty()) {
            return@withContext Result.failure(IllegalArgumentException("Kode aktivasi tidak boleh kosong."))
        }

        val id = getDeviceId()

        val serverResult = serverClient.activateLicense(id, cleanCode)
        // A failed call, an unactivated reply, or a token that fails verification all fall through
        // to the offline check.
        if (serverResult.isSuccess) {
            val activationResponse = serverResult.getOrNull()
            if (activationResponse != null && activationResponse.isActivated && !activationResponse.token.isNullOrEmpty()) {
                val serverToken = activationResponse.token!!
                if (LicenseSecurity.verifyLifetimeToken(getDeviceId(), serverToken)) {
                    prefs.edit()
                        .putBoolean(KEY_IS_ACTIVATED, true)
                        .putBoolean(KEY_WAS_REVOKED, false)
                        .putLong(KEY_LAST_ONLINE_CHECK, System.currentTimeMillis())
                        .putString(KEY_ACTIVATION_CODE, cleanCode)
                        .putString(KEY_LIFETIME_TOKEN, serverToken)
                        .apply()

                    return@withContext Result.success(
                        activationResponse.message.ifEmpty { "Aktivasi lisensi berhasil!" }
                    )
                }
            }
        }

        // Offline fallback: verify the activation code itself against this device
        if (LicenseSecurity.verifyActivationCode(getDeviceId(), cleanCode)) {
            // The cleaned code is stored in both keys, so checkStatus later passes this code to
            // verifyLifetimeToken.
            prefs.edit()
                .putBoolean(KEY_IS_ACTIVATED, true)
                .putBoolean(KEY_WAS_REVOKED, false)
                .putLong(KEY_LAST_ONLINE_CHECK, System.currentTimeMillis())
                .putString(KEY_ACTIVATION_CODE, cleanCode)
                .putString(KEY_LIFETIME_TOKEN, cleanCode)
                .apply()
            return@withContext Result.success("Aktivasi offline berhasil diverifikasi dengan sertifikat digital!")
        }

        // The server's exception message is preferred. If the server answered but its token was
        // rejected, there is no exception, so the device-id message is used.
        val errorMsg = serverResult.exceptionOrNull()?.message
            ?: "Kode aktivasi tidak sah untuk ID perangkat ini (${getDeviceId()})."
        Result.failure(IllegalArgumentException(errorMsg))
    }

    /**
     * Asks the server to reissue this device's token. Only a token that verifies is stored; the
     * activation code key is left as it was.
     */
    suspend fun restoreLicense(): Result<String> = withContext(Dispatchers.IO) {
        val id = getDeviceId()

        return@withContext serverClient.recoverLicense(id).mapCatching { recoverResponse ->
            if (recoverResponse.isActivated && !recoverResponse.token.isNullOrEmpty()) {
                val serverToken = recoverResponse.token!!
                if (LicenseSecurity.verifyLifetimeToken(getDeviceId(), serverToken)) {
                    prefs.edit()
                        .putBoolean(KEY_IS_ACTIVATED, true)
                        .putBoolean(KEY_WAS_REVOKED, false)
                        .putLong(KEY_LAST_ONLINE_CHECK, System.currentTimeMillis())
                        .putString(KEY_LIFETIME_TOKEN, serverToken)
                        .apply()

                    return@mapCatching recoverResponse.message.ifEmpty { "Lisensi berhasil dipulihkan." }
                }
            }
            // An exception thrown inside mapCatching becomes Result.failure, so callers never see
            // it thrown.
            throw IllegalStateException("Token pemulihan dari server tidak valid.")
        }
    }

    /**
     * Rounds down to whole units. Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second,
     * and shows as "1 hari 1 jam"; minutes are dropped whenever days is above zero.
     */
    fun formatRemaining(remainingMillis: Long): String {
        if (remainingMillis <= 0L) return "0 menit (berakhir)"

        val days = remainingMillis / (24L * 60L * 60L * 1000L)
        val hours = (remainingMillis % (24L * 60L * 60L * 1000L)) / (60L * 60L * 1000L)
        val minutes = (remainingMillis % (60L * 60L * 1000L)) / (60L * 1000L)

        return when {
            days > 0 -> "$days hari $hours jam"
            hours > 0 -> "$hours jam $minutes menit"
            else -> "$minutes menit"
        }
    }

    /**
     * Puts the trial end one second in the past and sets the last-known time to now, so the next
     * checkStatus returns TrialExpired. The revoked flag is not cleared, so a revoked state still
     * wins.
     */
    fun simulateTrialExpiredForTesting() {
        prefs.edit()
            .putBoolean(KEY_IS_ACTIVATED, false)
            .remove(KEY_LIFETIME_TOKEN)
            .remove(KEY_ACTIVATION_CODE)
            .putLong(KEY_TRIAL_ENDS_AT, System.currentTimeMillis() - 1000L)
            .putLong(KEY_LAST_KNOWN_TIME, System.currentTimeMillis())
            .apply()
    }

    /**
     * Restarts a full five-day trial from now. The revoked flag is left as it was.
     */
    fun resetTrialForTesting() {
        val systemClockNow = System.currentTimeMillis()
        prefs.edit()
            .putBoolean(KEY_IS_ACTIVATED, false)
            .remove(KEY_LIFETIME_TOKEN)
            .remove(KEY_ACTIVATION_CODE)
            .putLong(KEY_TRIAL_ENDS_AT, systemClockNow + TRIAL_DURATION_MILLIS)
            .putLong(KEY_LAST_KNOWN_TIME, systemClockNow)
            .apply()
    }
}

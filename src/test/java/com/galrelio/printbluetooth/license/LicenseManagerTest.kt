/*
 * Exercises LicenseManager against a local JsonTestServer and the real license SharedPreferences.
 * The tests cover trial start and clock rollback, revocation order, how sync answers change stored
 * state, refusal of tokens that fail verification, HTTP errors, code cleaning, wording of
 * remaining time and device id caching. manager() points the license client at this test's server
 * before building the manager. answer() sets the status and body that every later request gets
 * back. The server is stopped after each test.
 */
package com.galrelio.printbluetooth.license

import android.content.Context
import android.provider.Settings
import com.galrelio.printbluetooth.JsonTestServer
import com.galrelio.printbluetooth.app
import com.galrelio.printbluetooth.license.LicenseManager.Companion.KEY_IS_ACTIVATED
import com.galrelio.printbluetooth.license.LicenseManager.Companion.KEY_LAST_KNOWN_TIME
import com.galrelio.printbluetooth.license.LicenseManager.Companion.KEY_LAST_ONLINE_CHECK
import com.galrelio.printbluetooth.license.LicenseManager.Companion.KEY_LIFETIME_TOKEN
import com.galrelio.printbluetooth.license.LicenseManager.Companion.KEY_TRIAL_ENDS_AT
import com.galrelio.printbluetooth.license.LicenseManager.Companion.KEY_WAS_REVOKED
import com.galrelio.printbluetooth.pointLicenseClientAt
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {

    private val server = JsonTestServer()
    private val prefs = app.getSharedPreferences(LicenseManager.PREFS_LICENSE, Context.MODE_PRIVATE)
    private val day = 24L * 60L * 60L * 1000L
    /**
     * The tests expect this token string to fail verification, so any path that would accept a
     * token can be seen refusing it.
     */
    private val bogusToken = "MEUCIQC" + "A".repeat(60)

    private fun manager(): LicenseManager {
        pointLicenseClientAt(server.url)
        return LicenseManager(app)
    }

    private fun answer(status: Int, json: String) {
        server.status = status
        server.body = json
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun checkStatusStartsTheTrialAndCatchesClockRollback() {
        val manager = manager()
        val first = manager.checkStatus() as LicenseStatus.TrialActive
        // A fresh trial lasts five days; the one-minute slack covers the time that passes between
        // the start and this check.
        assertTrue(first.remainingMillis in (5 * day - 60_000)..(5 * day))
        val endsAt = prefs.getLong(KEY_TRIAL_ENDS_AT, 0L)

        val now = System.currentTimeMillis()
        // A last-known time one minute ahead of the clock is tolerated and leaves the trial end
        // unchanged. Three minutes ahead reports ClockTampered.
        prefs.edit().putLong(KEY_LAST_KNOWN_TIME, now + 60_000).commit()
        assertTrue(manager.checkStatus() is LicenseStatus.TrialActive)
        assertEquals(endsAt, prefs.getLong(KEY_TRIAL_ENDS_AT, 0L))

        prefs.edit().putLong(KEY_LAST_KNOWN_TIME, now + 3 * 60_000).commit()
        assertEquals(LicenseStatus.ClockTampered, manager.checkStatus())
    }

    @Test
    fun checkStatusPutsRevocationFirstAndDropsAnActivationWhoseTokenFails() {
        val manager = manager()
        prefs.edit()
            .putBoolean(KEY_IS_ACTIVATED, true)
            .putString(KEY_LIFETIME_TOKEN, bogusToken)
            .putLong(KEY_LAST_ONLINE_CHECK, System.currentTimeMillis() - 31 * day)
            .putBoolean(KEY_WAS_REVOKED, true)
            .commit()
        // The revoked flag wins over the stored activation and its 31-day-old online check.
        assertEquals(LicenseStatus.LicenseRevoked, manager.checkStatus())

        prefs.edit().putBoolean(KEY_WAS_REVOKED, false).commit()
        // Once the flag is cleared, the stored token fails verification, so the activation flag is
        // dropped and the status falls back to the trial.
        assertTrue(manager.checkStatus() is LicenseStatus.TrialActive)
        assertFalse(prefs.getBoolean(KEY_IS_ACTIVATED, true))
    }

    @Test
    fun syncRevokesWhenTheServerSaysSoOrNoLongerActivates() = runBlocking {
        val manager = manager()
        answer(200, """{"success":true,"status":"LICENSE_REVOKED","server_time":1}""")
        assertEquals(LicenseStatus.LicenseRevoked, manager.syncWithServer().getOrThrow())
        assertTrue(prefs.getBoolean(KEY_WAS_REVOKED, false))

        // Second case: a local activation that the server no longer reports as activated counts as
        // revoked, and its token is removed.
        prefs.edit().clear().putBoolean(KEY_IS_ACTIVATED, true).putString(KEY_LIFETIME_TOKEN, bogusToken).commit()
        answer(200, """{"success":true,"status":"TRIAL_ACTIVE","is_activated":false,"server_time":1}""")
        assertEquals(LicenseStatus.LicenseRevoked, manager.syncWithServer().getOrThrow())
        assertNull(prefs.getString(KEY_LIFETIME_TOKEN, null))
    }

    @Test
    fun syncTrialWithoutTokenMayOnlyShortenTheTrial() = runBlocking {
        val manager = manager()
        manager.checkStatus()
        val localEnd = prefs.getLong(KEY_TRIAL_ENDS_AT, 0L)
        val now = System.currentTimeMillis()

        answer(200, """{"status":"TRIAL_ACTIVE","trial_ends_at":${localEnd + 3 * day},"server_time":$now}""")
        manager.syncWithServer().getOrThrow()
        // A later trial end from the server is ignored, and the local end is kept.
        assertEquals(localEnd, prefs.getLong(KEY_TRIAL_ENDS_AT, 0L))

        answer(200, """{"status":"TRIAL_ACTIVE","trial_ends_at":${now + day},"server_time":$now}""")
        // An earlier end is accepted. The remaining time equals exactly one day, so it is measured
        // from the answer's server_time rather than from a new clock reading.
        val shortened = manager.syncWithServer().getOrThrow() as LicenseStatus.TrialActive
        assertEquals(day, shortened.remainingMillis)
        assertEquals(now + day, prefs.getLong(KEY_TRIAL_ENDS_AT, 0L))

        answer(200, """{"status":"TRIAL_EXPIRED","trial_ends_at":${now - day},"server_time":$now}""")
        // An expired answer stores its past end and yields TrialExpired.
        assertEquals(LicenseStatus.TrialExpired, manager.syncWithServer().getOrThrow())
        assertEquals(now - day, prefs.getLong(KEY_TRIAL_ENDS_AT, 0L))
    }

    @Test
    fun syncIgnoresALifetimeTokenThatFailsVerification() = runBlocking {
        val manager = manager()
        answer(200, """{"status":"LIFETIME_ACTIVE","is_activated":true,"token":"$bogusToken","server_time":1}""")

        // The lifetime answer is dropped: the status stays the local trial, and neither the
        // activation nor the token is stored.
        assertTrue(manager.syncWithServer().getOrThrow() is LicenseStatus.TrialActive)
        assertFalse(prefs.getBoolean(KEY_IS_ACTIVATED, false))
        assertNull(prefs.getString(KEY_LIFETIME_TOKEN, null))
    }

    @Test
    fun anHttpErrorStopsAtTheFirstServerWritesNothingAndCarriesItsMessage() = runBlocking {
        val manager = manager()
        manager.checkStatus()
        val before = prefs.all
        answer(500, """{"success":false,"message":"Server sedang perbaikan"}""")

        // The 500 answer becomes a failed Result that holds a ServerApiException carrying the
        // body's message. Only the register path is requested, and the preferences stay as they
        // were.
        val failure = manager.syncWithServer().exceptionOrNull()

        assertTrue(failure is ServerApiException)
        assertEquals("Server sedang perbaikan", failure!!.message)
        assertEquals(listOf("/api/v1/device/register"), server.paths.toList())
        assertEquals(before, prefs.all)
    }

    @Test
    fun activationAndRestoreRefuseTokensThatFailVerification() = runBlocking {
        val manager = manager()
        answer(200, """{"success":true,"is_activated":true,"token":"$bogusToken","message":"OK"}""")

        // The code is cleaned of its prefix and whitespace, yet the token it carries is refused.
        // restoreLicense refuses the recovered token the same way, and each call makes one
        // request.
        val activation = manager.activateWithCode(" act-$bogusToken\n")
        val restore = manager.restoreLicense()

        assertTrue(activation.exceptionOrNull()!!.message!!.startsWith("Kode aktivasi tidak sah untuk ID perangkat ini"))
        assertEquals("Token pemulihan dari server tidak valid.", restore.exceptionOrNull()!!.message)
        assertEquals(listOf("/api/v1/license/activate", "/api/v1/license/recover"), server.paths.toList())
        assertFalse(prefs.getBoolean(KEY_IS_ACTIVATED, false))
    }

    @Test
    fun activationCodesAreCleanedAndRemainingTimeIsWordedByItsLargestUnit() {
        // Cleaning removes the act- prefix and all whitespace, CR and LF included; blank input
        // gives an empty string.
        assertEquals("ABCDEF", LicenseSecurity.cleanActivationCode(" act-AB CD\r\nEF "))
        assertEquals("", LicenseSecurity.cleanActivationCode(" \n "))
        val manager = manager()
        assertEquals("0 menit (berakhir)", manager.formatRemaining(0))
        // 90,061 s is 1 day, 1 h, 1 min and 1 s, but only the largest unit and the next one are
        // worded. 150 s keeps only its whole minutes.
        assertEquals("1 hari 1 jam", manager.formatRemaining(90_061_000))
        assertEquals("1 jam 1 menit", manager.formatRemaining(3_661_000))
        assertEquals("2 menit", manager.formatRemaining(150_000))
    }

    @Test
    fun deviceIdIsFormattedFromAndroidIdAndCached() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "ab-c")
        assertEquals("PB-ABC0-1234-5678-9ABC", DeviceIdHelper.getDeviceId(app))

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "1234567890abcdef99")
        // The first id is cached, so a later change of ANDROID_ID returns the same id.
        assertEquals("PB-ABC0-1234-5678-9ABC", DeviceIdHelper.getDeviceId(app))

        app.getSharedPreferences("pb_device_identity_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        // Clearing the identity preferences forces a new id: the first 16 hex digits of
        // ANDROID_ID, upper-cased and grouped in fours after PB-.
        assertEquals("PB-1234-5678-90AB-CDEF", DeviceIdHelper.getDeviceId(app))

        app.getSharedPreferences("pb_device_identity_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // This particular ANDROID_ID value is not turned into the id.
        assertNotEquals("PB-9774-D56D-682E-549C", DeviceIdHelper.getDeviceId(app))
    }
}

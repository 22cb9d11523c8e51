/*
 * Checks activation and trial tokens as SHA256withECDSA signatures over text payloads built from a
 * normalized device id, using an embedded EC public key that is decoded once and cached. The token
 * is stripped of whitespace and an ACT- prefix, the payload is assembled, and verifyRawSignature
 * returns true only when decoding and verification both succeed. Activation codes and lifetime
 * tokens share one payload format, while trial tokens also bind the trial end time.
 */
package com.galrelio.printbluetooth.license

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlin.text.Charsets

object LicenseSecurity {

    private const val PAYLOAD_PREFIX = "PRINT_BLUETOOTH:LIFETIME:"
    private const val PUBLIC_KEY_BASE64 =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEHWR8ea6gdZS3pdbeomazPtD1F3ydJt+MhULDv0wMLb9G1u273VE09ifHG5u/Z50NU5ltu82H15nKH3gn6EtJjA=="

    private var cachedPublicKey: PublicKey? = null

    @Synchronized
    private fun getPublicKey(): PublicKey {
        cachedPublicKey?.let { return it }
        val keyBytes = decodeBase64(PUBLIC_KEY_BASE64)
        val spec = X509EncodedKeySpec(keyBytes)
        val kf = KeyFactory.getInstance("EC")
        val key = kf.generatePublic(spec)
        cachedPublicKey = key
        return key
    }

    /**
     * Decodes Base64 with android.util.Base64, falling back to
     * java.util.Base64 when the Android implementation fails.
     */
    private fun decodeBase64(input: String): ByteArray {
        return try {
            Base64.decode(input, Base64.DEFAULT)
        } catch (e: Throwable) {
            java.util.Base64.getDecoder().decode(input)
        }
    }

    fun verifyActivationCode(deviceId: String, rawCode: String): Boolean {
        // Activation codes are verified as lifetime tokens
        return verifyLifetimeToken(deviceId, rawCode)
    }

    fun verifyLifetimeToken(deviceId: String, tokenBase64: String): Boolean {
        val normalizedId = DeviceIdHelper.normalizeId(deviceId)
        val cleanToken = cleanActivationCode(tokenBase64)
        // Example: device id " pb-1234-abcd-0000-ffff " yields payload
        // PRINT_BLUETOOTH:LIFETIME:PB-1234-ABCD-0000-FFFF.
        val payloadString = PAYLOAD_PREFIX + normalizedId
        return verifyRawSignature(payloadString, cleanToken)
    }

    fun verifyTrialToken(deviceId: String, trialEndsAt: Long, tokenBase64: String): Boolean {
        val normalizedId = DeviceIdHelper.normalizeId(deviceId)
        val cleanToken = cleanActivationCode(tokenBase64)
        // trialEndsAt is written in decimal, so the signed text must carry exactly the same
        // number.
        val payloadString = "PRINT_BLUETOOTH:TRIAL:$normalizedId:$trialEndsAt"
        return verifyRawSignature(payloadString, cleanToken)
    }

    fun verifyRawSignature(payloadString: String, signatureBase64: String): Boolean {
        return try {
            // Input under 40 characters is rejected before decoding; any decode, key or
            // verification exception also returns false.
            if (signatureBase64.length < 40) return false
            val signatureBytes = decodeBase64(signatureBase64)
            val payloadBytes = payloadString.toByteArray(Charsets.UTF_8)
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(getPublicKey())
            verifier.update(payloadBytes)
            verifier.verify(signatureBytes)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Trims the input and removes carriage returns, line feeds, spaces and an `ACT-` prefix.
     */
    fun cleanActivationCode(input: String): String {
        var result = input.trim()
            .replace("\r", "")
            .replace("\n", "")
            .replace(" ", "")
        if (result.startsWith("ACT-", ignoreCase = true)) {
            result = result.substring(4)
        }
        return result
    }
}

/*
 * Sends device registration, license check, activation and recovery requests to a licensing server
 * as JSON POSTs, trying several base URLs in order. Each public suspend method builds a small JSON
 * payload, moves to the IO dispatcher and passes the payload, an endpoint path and a parser to
 * postJsonWithFallback. That method walks the list from getCandidateUrls and calls
 * executeSinglePost for each base URL. It stops at the first success or the first non-2xx reply,
 * and moves on after connection or parse failures. The custom URL override is read from the same
 * SharedPreferences file that records the base URL that last succeeded.
 */
package com.galrelio.printbluetooth.license

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ServerLicenseClient(private val context: Context) {

    /**
     * Private preferences file, read for the custom URL in getCandidateUrls and written with the
     * last working URL in postJsonWithFallback.
     */
    private val prefs = context.getSharedPreferences(PREFS_SERVER, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_SERVER = "pb_server_license_prefs"
        private const val KEY_CUSTOM_BASE_URL = "custom_license_server_url"
        private const val KEY_LAST_WORKING_URL = "last_working_server_url"

        const val PRODUCTION_HTTPS_URL = "https://licensing.example"
        const val LOCAL_LAN_URL = "http://192.168.1.17:8080"
    }

    /**
     * Builds the ordered list of base URLs tried on every request. The final distinct drops
     * duplicates. For example, a custom value equal to the production constant plus a trailing
     * slash is reduced to that constant, so it appears once, in first position.
     */
    fun getCandidateUrls(): List<String> {
        val candidates = mutableListOf<String>()

        // 1. Prioritize user custom URL override if set
        val customUrl = prefs.getString(KEY_CUSTOM_BASE_URL, null)
        if (!customUrl.isNullOrBlank()) {
            // Endpoint paths start with a slash and are joined by plain concatenation, so a
            // trailing slash left here would produce a double slash in the request URL.
            candidates.add(customUrl.trim().removeSuffix("/"))
        }

        // 2. Production Public HTTPS
        candidates.add(PRODUCTION_HTTPS_URL)

        // 3. Local LAN IP
        candidates.add(LOCAL_LAN_URL)

        // 4. Common dev fallbacks
        candidates.add("http://127.0.0.1:8080")
        candidates.add("http://10.0.2.2:8080")

        return candidates.distinct()
    }

    /**
     * Parsing goes through parseDeviceResponse, so a reply missing some fields still succeeds and
     * those fields take default values.
     */
    suspend fun registerDevice(deviceId: String, hardwareHash: String): Result<ServerDeviceResponse> = withContext(Dispatchers.IO) {
        val payload = JSONObject().apply {
            put("device_id", deviceId)
            put("hardware_hash", hardwareHash)
        }

        return@withContext postJsonWithFallback("/api/v1/device/register", payload) { json ->
            parseDeviceResponse(json)
        }
    }

    suspend fun checkLicense(deviceId: String): Result<ServerDeviceResponse> = withContext(Dispatchers.IO) {
        val payload = JSONObject().apply {
            put("device_id", deviceId)
        }

        return@withContext postJsonWithFallback("/api/v1/license/check", payload) { json ->
            parseDeviceResponse(json)
        }
    }

    /**
     * In the activation reply, device_id falls back to the id that was sent, server_time falls
     * back to the local clock, and an empty token becomes null.
     */
    suspend fun activateLicense(deviceId: String, activationCode: String): Result<ServerActivationResponse> = withContext(Dispatchers.IO) {
        val payload = JSONObject().apply {
            put("device_id", deviceId)
            put("activation_code", activationCode)
        }

        return@withContext postJsonWithFallback("/api/v1/license/activate", payload) { json ->
            ServerActivationResponse(
                success = json.optBoolean("success", false),
                deviceId = json.optString("device_id", deviceId),
                status = json.optString("status", ""),
                isActivated = json.optBoolean("is_activated", false),
                message = json.optString("message", ""),
                token = json.optString("token", "").takeIf { it.isNotEmpty() },
                serverTime = json.optLong("server_time", System.currentTimeMillis())
            )
        }
    }

    /**
     * Sends the same payload shape as checkLicense but builds a ServerActivationResponse with the
     * same defaults as activateLicense.
     */
    suspend fun recoverLicense(deviceId: String): Result<ServerActivationResponse> = withContext(Dispatchers.IO) {
        val payload = JSONObject().apply {
            put("device_id", deviceId)
        }

        return@withContext postJsonWithFallback("/api/v1/license/recover", payload) { json ->
            ServerActivationResponse(
                success = json.optBoolean("success", false),
                deviceId = json.optString("device_id", deviceId),
                status = json.optString("status", ""),
                isActivated = json.optBoolean("is_activated", false),
                message = json.optString("message", ""),
                token = json.optString("token", "").takeIf { it.isNotEmpty() },
                serverTime = json.optLong("server_time", System.currentTimeMillis())
            )
        }
    }

    // ── INTERNAL NETWORK ROUTING & FALLBACK REQUESTER ──
    private fun <T> postJsonWithFallback(
        endpoint: String,
        body: JSONObject,
        parser: (JSONObject) -> T
    ): Result<T> {
        // The list is rebuilt on each call, so a changed custom URL applies from the next request.
        val candidates = getCandidateUrls()
        var lastException: Exception? = null

        for (baseUrl in candidates) {
            val result = executeSinglePost(baseUrl, endpoint, body, parser)
            if (result.isSuccess) {
                // Remember the last working server url
                prefs.edit().putString(KEY_LAST_WORKING_URL, baseUrl).apply()
                return result
            }
            lastException = result.exceptionOrNull() as? Exception
            // If it's a server-side HTTP status error (non-2xx), do NOT try the other candidates, just return failure!
            if (lastException is ServerApiException) {
                return result
            }
            // Otherwise continue trying the next candidate
        }

        // This line is reached only when every candidate failed without a server status error. The
        // list is never empty, because the production URL is always added.
        return Result.failure(lastException ?: Exception("Tidak dapat terhubung ke server lisensi."))
    }

    private fun <T> executeSinglePost(
        baseUrl: String,
        endpoint: String,
        body: JSONObject,
        parser: (JSONObject) -> T
    ): Result<T> {
        var connection: HttpURLConnection? = null
        try {
            val urlStr = baseUrl + endpoint
            val finalUrl = URL(urlStr)
            connection = finalUrl.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // These limits apply to each candidate separately. With four or five unreachable
            // candidates that all time out on connect, one call can wait about 16 to 20 seconds
            // before it fails.
            connection.connectTimeout = 4000 // 4 second timeouts
            connection.readTimeout = 4000

            connection.doInput = true
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "PrintBluetooth-Android/1.0.0")

            // Write JSON payload
            val output = OutputStreamWriter(connection.outputStream, "UTF-8")
            // use closes the writer, and with it the request stream, before the response code is
            // read.
            output.use {
                it.write(body.toString())
                it.flush()
            }

            val responseCode = connection.responseCode
            val inputStream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                // errorStream is null when the error reply has no body. Reading inputStream for a
                // 4xx or 5xx status then throws an IOException, which the catch below returns as a
                // failure.
                connection.errorStream ?: connection.inputStream
            }

            val responseString = BufferedReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                reader.readText()
            }

            // A body that is not a JSON object, including an empty one, throws JSONException here.
            // It is caught below as an ordinary failure, so the next candidate is tried.
            val jsonResponse = JSONObject(responseString)

            if (responseCode in 200..299) {
                return Result.success(parser(jsonResponse))
            } else {
                // The message is taken from "message" first, then "error", then a generic text
                // with the status code. For example, a 403 reply of {"error":"banned"} gives
                // "banned".
                val errMsg = jsonResponse.optString("message", jsonResponse.optString("error", "Error server ($responseCode)"))
                return Result.failure(ServerApiException(responseCode, errMsg))
            }

        } catch (e: Exception) {
            // This also catches exceptions thrown by parser, so a parse failure on a 2xx reply is
            // treated like a network failure.
            return Result.failure(e)
        } finally {
            // disconnect runs on every path, including the returns inside try.
            connection?.disconnect()
        }
    }

    /**
     * Absent timestamps and remaining_ms become 0, a missing server_time becomes the local clock,
     * and an empty token or message becomes null.
     */
    private fun parseDeviceResponse(json: JSONObject): ServerDeviceResponse {
        return ServerDeviceResponse(
            success = json.optBoolean("success", false),
            deviceId = json.optString("device_id", ""),
            status = json.optString("status", ""),
            isActivated = json.optBoolean("is_activated", false),
            firstRegisteredAt = json.optLong("first_registered_at", 0),
            trialEndsAt = json.optLong("trial_ends_at", 0),
            remainingMs = json.optLong("remaining_ms", 0),
            serverTime = json.optLong("server_time", System.currentTimeMillis()),
            token = json.optString("token", "").takeIf { it.isNotEmpty() },
            message = json.optString("message", "").takeIf { it.isNotEmpty() }
        )
    }
}

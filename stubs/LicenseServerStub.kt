/*
 * Stand-in for the license server, which cannot be had here. It is not the real server: it
 * listens on 127.0.0.1 and answers every path (register, check, activate, recover and any other)
 * with a refusal, HTTP 403 and a JSON body (success false, is_activated false, a message,
 * server_time). It never grants a license and never sends a token.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

object LicenseServerStub {

    const val REFUSAL_MESSAGE = "Lisensi tidak ditemukan untuk perangkat ini. Hubungi admin untuk pembelian."

    /** Requests answered so far, so a caller can tell when the app's request has been served. */
    val answered = AtomicInteger()

    /**
     * Starts the stand-in on the given port (0 takes any free one) and returns its base URL.
     */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.use { it.readBytes() }
            val body = JSONObject()
                .put("success", false)
                .put("is_activated", false)
                .put("status", "NOT_LICENSED")
                .put("message", REFUSAL_MESSAGE)
                .put("server_time", System.currentTimeMillis())
                .toString()
                .toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(403, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            answered.incrementAndGet()
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }
}

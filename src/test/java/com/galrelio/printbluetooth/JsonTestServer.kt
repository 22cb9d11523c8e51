/*
 * Runs a JDK HttpServer on a free loopback port. It answers every path with the current status and
 * body and records each request path in order.
 */
package com.galrelio.printbluetooth

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A test's own license server on 127.0.0.1: every path gets the status and JSON body set last.
 */
class JsonTestServer {
    /**
     * Both fields are volatile, so values the test thread sets are seen by the server's handler
     * threads.
     */
    @Volatile var status = 200
    @Volatile var body = "{}"
    val paths: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Port 0 lets the system pick a free port, and url reads the bound port back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            exchange.requestBody.use { it.readBytes() }
            paths.add(exchange.requestURI.path)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)
}

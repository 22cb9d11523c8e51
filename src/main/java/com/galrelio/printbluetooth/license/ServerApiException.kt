package com.galrelio.printbluetooth.license

/**
 * A non-2xx answer from the license server. The message is the server's own text.
 */
class ServerApiException(val code: Int, message: String) : Exception(message)

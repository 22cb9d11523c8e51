/*
 * Plain holder for a server activation reply, with an optional token and a server time value.
 */
package com.galrelio.printbluetooth.license

data class ServerActivationResponse(
    val success: Boolean,
    val deviceId: String,
    val status: String,
    val isActivated: Boolean,
    val message: String,
    val token: String?,
    val serverTime: Long
)

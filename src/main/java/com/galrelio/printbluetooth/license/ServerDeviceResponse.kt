package com.galrelio.printbluetooth.license

/**
 * The server's answer to device registration and license checks. token and message are null
 * when the server sent none.
 */
data class ServerDeviceResponse(
    val success: Boolean,
    val deviceId: String,
    val status: String,
    val isActivated: Boolean,
    val firstRegisteredAt: Long,
    val trialEndsAt: Long,
    val remainingMs: Long,
    val serverTime: Long,
    val token: String?,
    val message: String?
)

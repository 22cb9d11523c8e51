/*
 * Holds the argument byte EscPosBuilder sends after ESC a.
 */
package com.galrelio.printbluetooth.escpos

/**
 * Perintah ESC/POS Enumerations
 */
enum class Alignment(val value: Byte) {
    LEFT(0x00),
    CENTER(0x01),
    RIGHT(0x02)
}

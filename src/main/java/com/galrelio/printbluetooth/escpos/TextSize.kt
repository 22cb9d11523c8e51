/*
 * Argument byte for GS !; LARGE combines the DOUBLE_HEIGHT and DOUBLE_WIDTH bits.
 */
package com.galrelio.printbluetooth.escpos

enum class TextSize(val value: Byte) {
    NORMAL(0x00),
    DOUBLE_HEIGHT(0x01),
    DOUBLE_WIDTH(0x10),
    LARGE(0x11)
}

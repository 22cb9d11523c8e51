/*
 * Checks the bytes that EscPosBuilder and ReceiptTemplate emit: single commands, replacement of
 * typographic characters and the code page, two-column layout at both paper widths, and how a
 * print ends without a cut. Every built output starts with ESC @, which the text helper strips
 * before comparing.
 */
package com.galrelio.printbluetooth.escpos

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class EscPosBuilderTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun text(builder: EscPosBuilder) = String(builder.build(), Charsets.ISO_8859_1).removePrefix("\u001B@")

    @Test
    fun commandsHaveTheirEscPosBytes() {
        val built = EscPosBuilder()
            .setAlignment(Alignment.RIGHT)
            .setBold(true)
            .setBold(false)
            .setTextSize(TextSize.LARGE)
            .cutPaper()
            .build()

        assertArrayEquals(
            bytes(0x1B, 0x40, 0x1B, 0x61, 2, 0x1B, 0x45, 1, 0x1B, 0x45, 0, 0x1D, 0x21, 0x11, 0x0A, 0x0A, 0x0A, 0x1D, 0x56, 1),
            built
        )
    }

    @Test
    fun typographicCharactersAreReplacedAndTextIsSentInCodePage437() {
        val built = EscPosBuilder().text("\u2013\u2014\u201C\u201D\u2018\u2019\u2022\u2026|Rp 2.500,- @#é")

        assertEquals("--\"\"''*...|Rp 2.500,- @#\u0082", text(built))
    }

    @Test
    fun twoColumnsFillTheLineOrWrapTheRightSideBelow() {
        // At 58 mm a line holds 32 columns: 8 for the label, 15 spaces of padding and 9 for the
        // amount.
        assertEquals("Subtotal" + " ".repeat(15) + "Rp 68.000\n", text(EscPosBuilder().printTwoColumns("Subtotal", "Rp 68.000")))

        val left = "Roti Bakar Coklat Keju Spesial"
        // The label and amount need 30 + 9 = 39 columns, more than 32, so the amount moves to its
        // own line, padded to 32 columns. At 80 mm the 48-column line fits both with 9 spaces
        // between.
        assertEquals("$left\n" + " ".repeat(23) + "Rp 68.000\n", text(EscPosBuilder().printTwoColumns(left, "Rp 68.000")))
        assertEquals(left + " ".repeat(9) + "Rp 68.000\n", text(EscPosBuilder(PaperSize.PAPER_80MM).printTwoColumns(left, "Rp 68.000")))
    }

    @Test
    fun customPrintWithoutAutoCutEndsInFeeds() {
        val built = ReceiptTemplate.buildCustomPrint(PaperSize.PAPER_58MM, "a\nb", autoCut = false)

        assertArrayEquals(
            bytes(0x1B, 0x40, 0x1B, 0x40, 0x1B, 0x61, 0, 0x1B, 0x45, 0, 'a'.code, 0x0A, 'b'.code, 0x0A, 0x0A, 0x0A, 0x0A),
            built
        )
    }
}

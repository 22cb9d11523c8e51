package com.galrelio.printbluetooth.escpos

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * Builder untuk membuat perintah cetak format ESC/POS.
 */
class EscPosBuilder(private val paperSize: PaperSize = PaperSize.PAPER_58MM) {

    private val buffer = ByteArrayOutputStream()
    private val charset = Charset.forName("IBM437")

    init {
        reset()
    }

    /**
     * Reset printer
     */
    fun reset(): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x40))
        return this
    }

    /**
     * Atur alignment (ESC a)
     */
    fun setAlignment(alignment: Alignment): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x61, alignment.value))
        return this
    }

    /**
     * Atur font bold
     */
    fun setBold(enable: Boolean): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x45, if (enable) 1 else 0))
        return this
    }

    /**
     * Atur ukuran font (GS !)
     */
    fun setTextSize(size: TextSize): EscPosBuilder {
        buffer.write(byteArrayOf(0x1D, 0x21, size.value))
        return this
    }

    /**
     * Tulis teks mentah (tanpa diakhiri newline)
     */
    fun text(text: String): EscPosBuilder {
        val normalized = normalizeIndonesianText(text)
        buffer.write(normalized.toByteArray(charset))
        return this
    }

    /**
     * Tulis baris teks penuh (diakhiri LF - 0x0A)
     */
    fun textLn(text: String = ""): EscPosBuilder {
        text(text)
        buffer.write(0x0A)
        return this
    }

    /**
     * Tambahkan feed kosong (LF)
     */
    fun feed(lines: Int = 1): EscPosBuilder {
        repeat(lines) { buffer.write(0x0A) }
        return this
    }

    /**
     * Tambahkan garis pembatas. Panjang disesuaikan dengan ukuran kertas.
     */
    fun lineSeparator(c: Char = '-'): EscPosBuilder {
        val line = c.toString().repeat(paperSize.columns)
        return textLn(line)
    }

    /**
     * Tambahkan garis pembatas tebal (===)
     */
    fun doubleLineSeparator(): EscPosBuilder {
        return lineSeparator('=')
    }

    /**
     * Tambahkan garis pembatas putus-putus (- - - -)
     */
    fun dashedLineSeparator(): EscPosBuilder {
        val pattern = "- "
        val line = pattern.repeat(paperSize.columns / 2).take(paperSize.columns)
        return textLn(line)
    }

    /**
     * Desain baris rata kiri dan rata kanan (rata kolom):
     * Contoh: "Sub Total" ..... "Rp 25.000,-"
     */
    fun printTwoColumns(left: String, right: String): EscPosBuilder {
        val totalCols = paperSize.columns
        val normLeft = normalizeIndonesianText(left)
        val normRight = normalizeIndonesianText(right)
        
        if (normLeft.length + normRight.length + 1 <= totalCols) {
            // Teks muat dalam 1 baris
            val spaceCount = totalCols - normLeft.length - normRight.length
            val line = normLeft + " ".repeat(spaceCount.coerceAtLeast(1)) + normRight
            textLn(line)
        } else {
            // Teks panjang, bungkus: kiri di atas, kanan rata kanan di bawah
            textLn(normLeft)
            val spaceCount = totalCols - normRight.length
            val line = " ".repeat(spaceCount.coerceAtLeast(0)) + normRight
            textLn(line)
        }
        return this
    }

    /**
     * Mencetak nama item, lalu baris detail kuantiti & harga dengan total rata kanan.
     */
    fun printItemRow(
        itemName: String,
        qtyText: String,
        priceText: String,
        totalText: String
    ): EscPosBuilder {
        textLn(itemName)
        val leftDetail = "  $qtyText x $priceText"
        printTwoColumns(leftDetail, totalText)
        return this
    }

    /**
     * Memotong kertas
     */
    fun cutPaper(): EscPosBuilder {
        // Feed kertas 3 baris sebelum perintah cut
        feed(3)
        buffer.write(byteArrayOf(0x1D, 0x56, 0x01))
        return this
    }

    /**
     * Mengembalikan array bytes final
     */
    fun build(): ByteArray {
        return buffer.toByteArray()
    }

    /**
     * Mengganti sejumlah karakter pada teks sebelum dikirim ke printer.
     */
    private fun normalizeIndonesianText(input: String): String {
        return input.replace("\u2013", "-")
            .replace("\u2014", "-")
            .replace("\u201C", "\"")
            .replace("\u201D", "\"")
            .replace("\u2018", "'")
            .replace("\u2019", "'")
            .replace("\u2022", "*")
            .replace("\u2026", "...")
    }
}

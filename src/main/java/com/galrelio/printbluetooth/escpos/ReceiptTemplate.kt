/*
 * Builds complete ESC/POS byte arrays for a test page, a sample shop receipt and free user text,
 * each by chaining one fresh EscPosBuilder sized to the given paper. Styling calls come before the
 * text they affect, because alignment, bold and size stay in effect for all later lines until
 * changed again. Each template ends with a paper cut or three blank feeds, then returns the
 * accumulated bytes.
 */
package com.galrelio.printbluetooth.escpos

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Kumpulan template rekomendasi struk belanja / nota thermal.
 */
object ReceiptTemplate {

    /**
     * Template tes print singkat untuk pengujian kualitas printer dan koneksi.
     */
    fun buildTestPrint(paperSize: PaperSize, autoCut: Boolean = true): ByteArray {
        // The format uses the device's default locale, and the time is read once per call, so it
        // records when the bytes were built.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
        val nowStr = sdf.format(Date())

        val builder = EscPosBuilder(paperSize)
            .reset()
            .setAlignment(Alignment.CENTER)
            .setTextSize(TextSize.DOUBLE_HEIGHT)
            .setBold(true)
            .textLn("TES CETAK PRINTER")
            .setTextSize(TextSize.NORMAL)
            .setBold(false)
            .textLn("Aplikasi Print Bluetooth Android")
            .textLn("Ukuran: ${paperSize.label}")
            .lineSeparator('=')
            .setAlignment(Alignment.LEFT)
            .textLn("Tanggal  : $nowStr")
            .textLn("Status: Terhubung & Siap Pakai")
            .dashedLineSeparator()
            .setAlignment(Alignment.LEFT)
            .textLn("Perataan Kiri")
            .setAlignment(Alignment.CENTER)
            .textLn("Perataan Tengah")
            .setAlignment(Alignment.RIGHT)
            .textLn("Perataan Kanan")
            .dashedLineSeparator()
            .setAlignment(Alignment.LEFT)
            .setBold(true)
            .textLn("Teks Huruf Tebal (BOLD)")
            .setBold(false)
            .textLn("")
            .textLn("Angka    : 0123456789")
            .textLn("Rupiah   : Rp 2.500.000,-")
            .textLn("Simbol   : @ # $ % & * ( ) - + / =")
            .lineSeparator('=')
            .setAlignment(Alignment.CENTER)
            .textLn("*** TES CETAK SUKSES ***")

        // cutPaper() already feeds three lines before GS V, so both branches advance the paper
        // equally and only the cut command differs.
        if (autoCut) {
            builder.cutPaper()
        } else {
            builder.feed(3)
        }

        // Returns a copy of everything written so far, including the reset written by the
        // builder's constructor.
        return builder.build()
    }

    /**
     * Template struk belanja dengan pemisahan item dan harga.
     */
    fun buildSampleReceipt(paperSize: PaperSize, autoCut: Boolean = true): ByteArray {
        // Minutes only, unlike the test page format, which includes seconds.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val nowStr = sdf.format(Date())

        // printTwoColumns pads by character count; e.g. "No. Nota : INV-202610-099" (25) plus
        // "Kasir: 01" (9) plus one space is 35, over 32 columns on 58 mm, so it wraps with the
        // right text padded by 23 spaces, but on 48 columns it fits with 14 spaces.
        val builder = EscPosBuilder(paperSize)
            .reset()
            .setAlignment(Alignment.CENTER)
            .setTextSize(TextSize.DOUBLE_HEIGHT)
            .setBold(true)
            .textLn("TOKO SENTOSA JAYA")
            .setTextSize(TextSize.NORMAL)
            .setBold(false)
            .textLn("Jl. Contoh Raya No. 12, Kota Contoh")
            .textLn("Telp: 0800-0000-0000")
            .lineSeparator('=')
            .setAlignment(Alignment.LEFT)
            .printTwoColumns("No. Nota : INV-202610-099", "Kasir: 01")
            .printTwoColumns("Tanggal  : $nowStr", "")
            .dashedLineSeparator()
            .printItemRow("Kopi Susu Aren (L)", "2", "Rp 18.000", "Rp 36.000")
            .printItemRow("Roti Bakar Coklat Keju", "1", "Rp 22.000", "Rp 22.000")
            .printItemRow("Air Mineral Dingin 600ml", "2", "Rp 5.000", "Rp 10.000")
            .lineSeparator('-')
            .printTwoColumns("Subtotal", "Rp 68.000")
            .printTwoColumns("Diskon Promo", "-Rp 8.000")
            .printTwoColumns("Pajak PB1 (10%)", "Rp 6.000")
            .doubleLineSeparator()
            .setBold(true)
            .setTextSize(TextSize.DOUBLE_HEIGHT)
            .printTwoColumns("TOTAL", "Rp 66.000")
            .setTextSize(TextSize.NORMAL)
            .setBold(false)
            .lineSeparator('-')
            .printTwoColumns("Bayar (TUNAI)", "Rp 100.000")
            .printTwoColumns("Kembalian", "Rp 34.000")
            .lineSeparator('=')
            .setAlignment(Alignment.CENTER)
            .textLn("Terima Kasih Atas Kunjungan Anda!")
            .textLn("Barang yang sudah dibeli")
            .textLn("tidak dapat ditukar/dikembalikan")
            .textLn("Simpan nota ini sebagai bukti")
            .textLn("www.sentosa-jaya.example")

        if (autoCut) {
            builder.cutPaper()
        } else {
            builder.feed(3)
        }

        return builder.build()
    }

    /**
     * Template custom yang mencetak teks bebas per baris.
     */
    fun buildCustomPrint(
        paperSize: PaperSize,
        text: String,
        alignment: Alignment = Alignment.LEFT,
        isBold: Boolean = false,
        autoCut: Boolean = true
    ): ByteArray {
        // Alignment and bold are set once, before any text, so they apply to every input line.
        val builder = EscPosBuilder(paperSize)
            .reset()
            .setAlignment(alignment)
            .setBold(isBold)

        // lines() splits on \n, \r\n and \r; empty text yields one empty line, so at least one LF
        // is printed, and lines longer than the paper width are passed through unchanged.
        val lines = text.lines()
        for (line in lines) {
            builder.textLn(line)
        }

        if (autoCut) {
            builder.cutPaper()
        } else {
            builder.feed(3)
        }

        return builder.build()
    }
}

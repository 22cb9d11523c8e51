package com.galrelio.printbluetooth.escpos

/**
 * Konfigurasi jumlah karakter per baris untuk berbagai ukuran kertas thermal.
 */
enum class PaperSize(val columns: Int, val label: String) {
    PAPER_58MM(32, "58 mm (32 Kolom)"),
    PAPER_80MM(48, "80 mm (48 Kolom)")
}

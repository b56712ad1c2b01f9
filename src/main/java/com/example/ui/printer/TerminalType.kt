package com.example.ui.printer

/** Ticket printer models by paper width: the number of characters one line holds in the default font. */
enum class TerminalType(val paperWidthMm: Int, val charsPerLine: Int) {
    MM58(58, 32),
    MM80(80, 48)
}

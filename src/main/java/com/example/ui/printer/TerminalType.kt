package com.example.ui.printer

/** Ticket printer models by paper width (58 or 80 mm): the number of characters one line holds in the default font. */
enum class TerminalType(val charsPerLine: Int) {
    MM58(32),
    MM80(48)
}

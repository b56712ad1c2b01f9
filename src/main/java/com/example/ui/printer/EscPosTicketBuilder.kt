package com.example.ui.printer

import com.example.data.models.Payment
import com.example.data.models.Student
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** ESC/POS bytes of a payment receipt, laid out for the printer's paper width. */
object EscPosTicketBuilder {
    private val ESC_INIT = byteArrayOf(0x1B, 0x40)
    private val ESC_CODE_PAGE_1252 = byteArrayOf(0x1B, 0x74, 16)
    private val ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0)
    private val ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 1)
    private val BOLD_ON = byteArrayOf(0x1B, 0x45, 1)
    private val BOLD_OFF = byteArrayOf(0x1B, 0x45, 0)
    private val DOUBLE_SIZE = byteArrayOf(0x1D, 0x21, 0x11)
    private val NORMAL_SIZE = byteArrayOf(0x1D, 0x21, 0)
    private val FEED_AND_CUT = byteArrayOf(0x1D, 0x56, 66, 3)
    private val CP1252: Charset = Charset.forName("windows-1252")

    /** Amounts as "25 000 GNF": whole units, plain-space grouping, the school's currency after. */
    fun amountFormat(currency: String): NumberFormat =
        DecimalFormat("#,##0", DecimalFormatSymbols(Locale.FRANCE).apply { groupingSeparator = ' ' })
            .apply { positiveSuffix = " $currency"; negativeSuffix = " $currency" }

    /** The receipt's label/value rows, shared with the system print of [com.example.ui.ReceiptPrinter]. */
    fun receiptRows(student: Student, payment: Payment, classFee: Long, currency: String): List<Pair<String, String>> {
        val format = amountFormat(currency)
        return buildList {
            add("Élève" to "${student.firstName} ${student.lastName}")
            add("Classe" to listOf(student.grade, student.section).filter { it.isNotBlank() }.joinToString(" - "))
            add("Motif" to payment.reason)
            add("Montant" to format.format(payment.amount))
            add("Date" to SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date(payment.date)))
            add("Mode" to payment.paymentMethod)
            add("Frais de classe" to format.format(classFee))
            if (payment.isCancelled) add("Statut" to "ANNULÉ${payment.cancellationReason?.let { " ($it)" } ?: ""}")
        }
    }

    fun buildPaymentReceipt(
        terminalType: TerminalType,
        schoolName: String,
        student: Student,
        payment: Payment,
        classFee: Long,
        currency: String
    ): ByteArray {
        val width = terminalType.charsPerLine
        val out = ByteArrayOutputStream()
        fun bytes(vararg parts: ByteArray) = parts.forEach { out.write(it) }
        fun line(text: String = "") = out.write("$text\n".toByteArray(CP1252))
        bytes(ESC_INIT, ESC_CODE_PAGE_1252, ALIGN_CENTER, BOLD_ON, DOUBLE_SIZE)
        // Double size halves the characters a line holds: lines break between words, a longer word is cut.
        Regex("\\S.{0,${width / 2 - 1}}(?=\\s|$)|\\S{${width / 2}}").findAll(schoolName.ifBlank { "École" }).forEach { line(it.value.trimEnd()) }
        bytes(NORMAL_SIZE)
        line("REÇU DE PAIEMENT")
        bytes(BOLD_OFF)
        line("N° ${payment.id}")
        bytes(ALIGN_LEFT)
        line("-".repeat(width))
        receiptRows(student, payment, classFee, currency).forEach { (label, value) ->
            val bold = label == "Montant"
            if (bold) bytes(BOLD_ON)
            val gap = width - label.length - value.length - 1
            if (gap >= 1) {
                line("$label:" + " ".repeat(gap) + value)
            } else {
                line("$label:")
                value.chunked(width).forEach { line(it.padStart(width)) }
            }
            if (bold) bytes(BOLD_OFF)
        }
        line("-".repeat(width))
        bytes(ALIGN_CENTER)
        line("Merci de votre confiance")
        line()
        line()
        bytes(FEED_AND_CUT)
        return out.toByteArray()
    }
}

/*
 * Prints a payment receipt through the system print flow by drawing it as a one-page PDF.
 * printReceipt builds centred title lines and label-value rows from the student and payment, then
 * passes an adapter to PrintManager. The framework calls onLayout, which keeps the page
 * attributes, and later onWrite, which draws the text and writes the PDF to the destination it
 * supplies.
 */
package com.example.ui

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.print.pdf.PrintedPdfDocument
import android.widget.Toast
import com.example.data.models.Payment
import com.example.data.models.Student
import com.example.ui.printer.EscPosTicketBuilder
import java.io.FileOutputStream
import java.io.IOException

/** Receipt through Android's print framework (any installed print service, or "save as PDF"). */
object ReceiptPrinter {
    fun printReceipt(context: Context, student: Student, payment: Payment, schoolName: String, classFee: Long, currency: String) {
        val jobName = "Reçu ${student.firstName} ${student.lastName} N° ${payment.id}"
        // A blank school name falls back to "École".
        val title = listOf(schoolName.ifBlank { "École" }, "REÇU DE PAIEMENT N° ${payment.id}")
        val rows = EscPosTicketBuilder.receiptRows(student, payment, classFee, currency)
        // as? gives null when the service is missing, leaving job null so the toast below appears.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        // print() needs an activity context and returns null where the device has no print feature.
        val job = try {
            printManager?.print(jobName, ReceiptDocumentAdapter(context, title, rows), null)
        } catch (e: RuntimeException) {
            null
        }
        if (job == null) {
            Toast.makeText(context, "Impression système indisponible sur cet appareil", Toast.LENGTH_LONG).show()
        }
    }

    /** One-page PDF of the receipt: the centred title lines, then "label : value" rows. */
    private class ReceiptDocumentAdapter(
        private val context: Context,
        private val title: List<String>,
        private val rows: List<Pair<String, String>>
    ) : PrintDocumentAdapter() {
        /**
         * Set in onLayout and read in onWrite; while it is null a write is reported failed.
         */
        private var attributes: PrintAttributes? = null

        override fun onLayout(
            oldAttributes: PrintAttributes?,
            newAttributes: PrintAttributes,
            cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback,
            extras: Bundle?
        ) {
            if (cancellationSignal?.isCanceled == true) {
                callback.onLayoutCancelled()
                return
            }
            attributes = newAttributes
            val info = PrintDocumentInfo.Builder("recu.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build()
            // The flag tells the framework whether content changed: new attributes make it ask for
            // a fresh write, equal ones let it reuse the last output.
            callback.onLayoutFinished(info, newAttributes != oldAttributes)
        }

        override fun onWrite(
            pages: Array<out PageRange>,
            destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback
        ) {
            // The stored attributes size the page; without them onWriteFailed is called and the
            // function returns before any drawing.
            val document = PrintedPdfDocument(context, attributes ?: return callback.onWriteFailed("Mise en page absente"))
            try {
                val page = document.startPage(0)
                val canvas = page.canvas
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14f; isFakeBoldText = true }
                // Coordinates are PDF points from the top: title lines start at 60 and step 22,
                // centred by measuring each one; rows start 12 lower and step 18, labels at x 48
                // and values at x 180. Example: two title lines leave y at 104, so the first row
                // sits at 116.
                var y = 60f
                title.forEach {
                    canvas.drawText(it, (canvas.width - paint.measureText(it)) / 2f, y, paint)
                    y += 22f
                }
                paint.textSize = 11f
                y += 12f
                rows.forEach { (label, value) ->
                    paint.isFakeBoldText = true
                    canvas.drawText("$label :", 48f, y, paint)
                    paint.isFakeBoldText = false
                    canvas.drawText(value, 180f, y, paint)
                    y += 18f
                }
                document.finishPage(page)
                FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
                // Reports all pages written, the document having only one.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: IOException) {
                callback.onWriteFailed(e.message)
            } finally {
                // Runs on success and on IOException alike, freeing the document.
                document.close()
            }
        }
    }
}

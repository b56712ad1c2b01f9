// Stands in for the PDF engine that android.graphics.pdf.PdfDocument draws into on a device, which Robolectric
// 4.18.1 lacks (without it every startPage fails with "document is closed!"); tests and the start command only,
// registered in robolectric.properties. Pages are drawn on Robolectric's recording canvas, and writeTo writes a
// plain PDF 1.4: one page per finished page, of its size, with the texts drawn on it at their places (Helvetica,
// WinAnsi; the narrow no-break space of French numbers as a no-break space; 10 pt where the recording
// canvas has lost a copied paint's size). Lines and images are not rendered.
package com.example.stubs

import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.OutputStream

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    @RealObject private lateinit var real: PdfDocument
    private class Page(val width: Int, val height: Int, val texts: List<ShadowCanvas.TextHistoryEvent>)
    private val pages = mutableListOf<Page>()

    @Implementation protected fun nativeCreateDocument(): Long = 1L
    @Implementation protected fun nativeFinishPage(document: Long) {}
    @Implementation protected fun nativeClose(document: Long) {}

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        page.canvas?.let { canvas ->
            val drawn = Shadow.extract<ShadowCanvas>(canvas)
            pages += Page(page.info.pageWidth, page.info.pageHeight, List(drawn.textHistoryCount) { drawn.getDrawnTextEvent(it) })
        }
        reflector(PdfDocumentReflector::class.java, real).finishPage(page)
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        val kids = pages.map { page ->
            val content = page.texts.joinToString("\n") { t ->
                val text = t.text.replace('\u202F', '\u00A0').replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                "BT /F1 ${t.paint.textSize.takeIf { it > 0f } ?: 10f} Tf ${t.x} ${page.height - t.y} Td ($text) Tj ET"
            }
            objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.size} 0 R >>"
            "${objects.size} 0 R"
        }
        objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${kids.size} >>"
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }

    companion object {
        /**
         * Returns a fixed handle and ignores the content rectangle, which a device's engine uses
         * to clip and offset drawing.
         */
        @JvmStatic @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = 1L
    }

    @ForType(PdfDocument::class)
    private interface PdfDocumentReflector {
        @Direct fun finishPage(page: PdfDocument.Page)
    }
}

/*
 * Drives the class payment report dialog end to end. openReport seeds three students in two
 * grades, with payments in this month and the previous one, and sets yearly fees through the live
 * SchoolViewModel. It then opens the dialog, which starts on CE1 and the current month. The
 * dialog's texts are read in semantics order and compared as plain strings with a list built from
 * French number and date formats. The same approach checks the totals, the per-student rows and
 * the text written into the exported PDF.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.ui.SchoolViewModel
import java.io.File
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClassPaymentReportTest : AppTest() {
    /**
     * French grouping, so 40000 is expected to appear as "40 000" with a no-break separator, as
     * the dialog shows it.
     */
    private val n = NumberFormat.getNumberInstance(Locale.FRANCE)
    private fun m(v: Long) = n.format(v)
    private fun day(t: Long) = SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(Date(t))
    /**
     * French month names format in lowercase, so the first letter is capitalized to match the
     * month chip's text.
     */
    private fun month(t: Long) = SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(Date(t)).replaceFirstChar { it.titlecase(Locale.FRENCH) }
    private val now = System.currentTimeMillis()
    /**
     * One calendar month before now, so payments with this date fall under the previous month's
     * filter.
     */
    private val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.timeInMillis
    /**
     * Kept from openReport so the PDF test can read and answer the activity's started-for-result
     * intents.
     */
    private lateinit var activity: Activity

    /** CM2: Awa Diallo and Moussa Ba; CE1: Fatou Sow; payments this month and last month; fees set through the view model. */
    private fun openReport() {
        val id = saveAccount(account("ecole@exemple.org"))
        val awa = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        val moussa = saveStudent(id, "Moussa", "Ba", "CM2", "st-moussa")
        val fatou = saveStudent(id, "Fatou", "Sow", "CE1", "st-fatou")
        savePayment(id, awa, 30_000L, "p1", date = now)
        savePayment(id, awa, 5_000L, "p2", date = now, cancelled = true)
        savePayment(id, awa, 20_000L, "p3", date = lastMonth)
        savePayment(id, moussa, 15_000L, "p4", date = lastMonth)
        savePayment(id, fatou, 40_000L, "p5", date = now)
        val scenario = launch()
        waitForText("Rapport")
        scenario.onActivity { a ->
            activity = a
            ViewModelProvider(a)[SchoolViewModel::class.java].run {
                // This runs on the main thread through onActivity. The 6ème fee creates a grade
                // that has a fee but no students.
                saveClassFee("CM2", 100_000L); saveClassFee("CE1", 80_000L); saveClassFee("6ème", 50_000L)
            }
        }
        compose.onNodeWithText("Rapport").performClick()
        waitForText("Classe : CE1")
    }

    /**
     * Matches nodes inside a dialog that also contains the given title, so the same text elsewhere
     * on screen is not picked.
     */
    private fun inDialog(title: String) = hasAnyAncestor(isDialog() and hasAnyDescendant(hasText(title)))

    private fun pick(title: String, item: String) = compose.onNode(hasText(item) and inDialog(title)).performClick()

    /** The report dialog's texts from the totals to the end of the table. */
    private fun reportTexts(): List<String> {
        // The unmerged tree keeps each Text's own string instead of merging it into its parent.
        val t = compose.onAllNodes(inDialog("Rapport de paiement par classe"), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }
        // Takes the texts from "Élèves" inclusive up to the first "Format :" line, exclusive. If
        // "Élèves" is missing, indexOf gives -1 and subList throws; assertReport's runCatching
        // absorbs that while it waits.
        return t.subList(t.indexOf("Élèves"), t.indexOfFirst { it.startsWith("Format :") })
    }

    private fun assertReport(count: Int, collected: Long, expected: Long, vararg rows: String) {
        // The header cells come first, then five cells per row: number, last and first name, paid,
        // remaining, and date.
        val want = listOf("Élèves", "$count", "Collecté", m(collected), "Attendu", m(expected), "N°", "Élève", "Payé", "Reste", "Date") + rows
        // The wait's timeout is swallowed so the assertEquals below reports the actual list
        // against the expected one.
        runCatching { compose.waitUntil(5_000) { runCatching { reportTexts() }.getOrNull() == want } }
        assertEquals(want, reportTexts())
    }

    @Test
    fun aGradeAndAMonthShowThatGradesStudentsWithPaidAndRemainingAmounts() {
        openReport()
        // CE1 by default: one student, 40 000 collected against 80 000 expected, leaving 40 000.
        assertReport(1, 40_000L, 80_000L, "1", "Sow Fatou", m(40_000), m(40_000), day(now))
        compose.onNodeWithText("Classe : CE1").performClick()
        // The month stays the current one. Expected is 2 students × 100 000 = 200 000. A student
        // with no payment this month shows 0 paid, the whole fee remaining and "-" as the date,
        // and rows are ordered by last name.
        pick("Choisir une classe", "CM2")
        // The cancelled 5 000 and last month's payments don't count this month.
        assertReport(2, 30_000L, 200_000L, "1", "Ba Moussa", "0", m(100_000), "-", "2", "Diallo Awa", m(30_000), m(70_000), day(now))
        // For last month: 20 000 + 15 000 = 35 000 collected, and each remaining amount is 100 000
        // minus that month's payment (80 000 and 85 000).
        compose.onNodeWithText(month(lastMonth)).performClick()
        assertReport(2, 35_000L, 200_000L,
            "1", "Ba Moussa", m(15_000), m(85_000), day(lastMonth), "2", "Diallo Awa", m(20_000), m(80_000), day(lastMonth))
    }

    @Test
    fun aGradeWithoutStudentsShowsAnEmptyTable() {
        openReport()
        compose.onNodeWithText("Classe : CE1").performClick()
        // The grade picker lists grades that have a fee but no students under a heading of their
        // own.
        waitForText("Classes sans élèves")
        pick("Choisir une classe", "6ème")
        // The expected total is 0 even though 6ème has a 50 000 fee, because it is the fee
        // multiplied by the number of students.
        assertReport(0, 0L, 0L, "Aucun élève dans cette classe")
    }

    /** The PDF goes to the document picked; PdfDocumentStandIn writes the texts drawn, read back here. */
    @Test
    fun pdfExportWritesTheReportToThePickedDocument() {
        openReport()
        compose.onNodeWithText("Exporter PDF").performClick()
        val file = File(app.cacheDir, "rapport.pdf")
        // Export starts an ACTION_CREATE_DOCUMENT request. Answering it with a file URI in the
        // cache directory makes the app write the PDF there.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("application/pdf", request.intent.type)
        assertEquals("Rapport de paiement - CE1 - ${month(now)}.pdf", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitForText("PDF enregistré")
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched as text.
        val pdf = file.readText(Charsets.ISO_8859_1)
        // "/Count 1" means the page tree holds a single page.
        assertTrue(pdf.startsWith("%PDF-1.4") && "/Count 1" in pdf)
        // Each string must appear as a PDF text-show operand "(...) Tj". Narrow no-break spaces
        // from the number format are swapped for U+00A0, which ISO-8859-1 can hold, because that
        // is the form the file is expected to contain.
        listOf("Rapport de paiement - CE1 - ${month(now)}", "Sow Fatou", m(40_000L), day(now),
            "Élèves : 1   Total payé : ${m(40_000L)} GNF   Reste : ${m(40_000L)} GNF")
            .map { it.replace('\u202F', '\u00A0') }.forEach { assertTrue(it, "($it) Tj" in pdf) }
    }
}

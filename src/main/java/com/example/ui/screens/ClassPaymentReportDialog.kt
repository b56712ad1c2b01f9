/*
 * Shows a per-class, per-month payment report and turns it into a PDF file, shared text or a
 * system print job. ClassPaymentReportDialog derives grades, months and one row per student (paid,
 * remaining, last payment date) from the view model. It then draws the body and buttons through
 * holder objects that all receive the same MutableState values. Share and print run in two steps:
 * prepareReportJob builds the text off the main thread, sets jobKind and raises jobReady, and a
 * LaunchedEffect in classPaymentReportBody consumes the flag and starts the share intent or print.
 * writeClassPaymentReportPdf draws the paginated PDF both for saveReportPdf, which writes to a
 * user-picked document, and for ClassPaymentPrintAdapter at the chosen paper size.
 */
package com.example.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.util.Base64
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.models.SchoolAccount
import com.example.ui.SchoolViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One line of the class payment report (also known as `com.example.ui.util.ClassPaymentRow`). */
data class ClassPaymentReportRow(
    val orderNumber: Int,
    val studentName: String,
    val paidAmount: Long,
    val remainingAmount: Long,
    val paymentDate: String
)

/** A paper format offered for printing the report. */
data class PrintConfig(val label: String, val mediaSize: PrintAttributes.MediaSize, val selected: Boolean)

/** Which logo goes at the top of the PDF. */
enum class PdfLogoSource(val label: String) { ECOLE("Logo de l'école"), AUCUN("Sans logo") }

/**
 * jobKind holds one of these two values; the body's effect tests only for JOB_SHARE, so every
 * other value is handled as a print.
 */
private const val JOB_SHARE = "partager"
private const val JOB_PRINT = "imprimer"
/**
 * Five labels used by position: the body reads columnLabels[0] to [4] and the PDF draws each at
 * columns[i], which has exactly five x positions, so adding a column means changing both.
 */
private val reportColumns = listOf("N°", "Élève", "Payé", "Reste", "Date")
/**
 * Matched by index to count, collected and expected in the body's totals row.
 */
private val totalLabels = listOf("Élèves", "Collecté", "Attendu")

/**
 * Months are identified only by this French text, with its first letter capitalised and in the
 * device's default time zone; payments are matched to the selected month by comparing these
 * strings.
 */
private fun monthLabel(time: Long): String =
    SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(Date(time)).replaceFirstChar { it.titlecase(Locale.FRENCH) }

@Composable
fun ClassPaymentReportDialog(viewModel: SchoolViewModel, onDismiss: () -> Unit) {
    // Nothing is drawn until the school account is loaded; every derived value below is recomputed
    // on each recomposition.
    val account = viewModel.schoolAccount.collectAsState().value ?: return
    val students by viewModel.students.collectAsState()
    val payments by viewModel.allPayments.collectAsState()
    val classFees by viewModel.classFees.collectAsState()
    val currency by viewModel.currency.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so one French-grouping formatter serves the table, the totals and the shared
    // text.
    val numberFormat = remember { NumberFormat.getNumberInstance(Locale.FRANCE) }

    val studentGrades = students.map { it.grade }.distinct().sorted()
    val feeOnlyGrades = classFees.map { it.grade }.filter { it.isNotBlank() && it !in studentGrades }.distinct().sorted()
    // Grades with students come first, sorted, then non-blank grades that have only a fee entry,
    // also sorted; e.g. students in CP and CE1 with fees for CP and CM2 give [CE1, CP, CM2].
    val grades = studentGrades + feeOnlyGrades
    // Months of non-cancelled payments come newest first, with the current month added. distinct
    // keeps the first occurrence, so the current month stays in place when it has payments and
    // otherwise ends last; uniqueness also keeps the chip and picker keys distinct.
    val months = (payments.filter { !it.isCancelled }.sortedByDescending { it.date }.map { monthLabel(it.date) } +
        monthLabel(System.currentTimeMillis())).distinct()

    // Set once at the first composition; an empty string means no grade, and the effect below
    // fills it when grades arrive later.
    val selectedGrade = remember { mutableStateOf(grades.firstOrNull() ?: "") }
    val selectedMonth = remember { mutableStateOf(monthLabel(System.currentTimeMillis())) }
    val showGradePicker = remember { mutableStateOf(false) }
    val showMonthPicker = remember { mutableStateOf(false) }
    val isBusy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // jobText, jobReady and jobKind form the handoff from prepareReportJob to the body's effect.
    val jobText = remember { mutableStateOf("") }
    val jobReady = remember { mutableStateOf(false) }
    val jobKind = remember { mutableStateOf("") }
    val showPrintOptions = remember { mutableStateOf(false) }
    val showLogoOptions = remember { mutableStateOf(false) }
    // Defaults to no logo when the account has none saved, so the PDF and the print start without
    // one.
    val logoSource = remember { mutableStateOf(if (account.logoBase64.isNullOrBlank()) PdfLogoSource.AUCUN else PdfLogoSource.ECOLE) }
    // Exactly one entry starts selected; the body reselects by label, which keeps a single
    // selection only while the labels stay unique.
    val printConfigs = remember {
        mutableStateOf(
            listOf(
                PrintConfig("A4 portrait", PrintAttributes.MediaSize.ISO_A4, true),
                PrintConfig("A4 paysage", PrintAttributes.MediaSize.ISO_A4.asLandscape(), false),
                PrintConfig("A5 portrait", PrintAttributes.MediaSize.ISO_A5, false)
            )
        )
    }
    // Keyed on grades, so it reruns when the list changes, but it only fills an empty selection
    // and never replaces a grade that has disappeared.
    LaunchedEffect(grades) { if (selectedGrade.value.isEmpty() && grades.isNotEmpty()) selectedGrade.value = grades.first() }

    // The first fee entry for the selected grade; a grade without one gives 0, so every student's
    // remaining amount is 0.
    val fee = classFees.firstOrNull { it.grade == selectedGrade.value }?.feeAmount ?: 0L
    val gradeStudents = students.filter { it.grade == selectedGrade.value }
        .sortedWith(compareBy({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    // A student's payments are those with the same id, not cancelled and in the selected month.
    // E.g. a fee of 10000 with payments of 4000 and 3000 gives paid 7000 and remaining 3000, while
    // 12000 paid gives remaining 0. The date is that of the latest such payment, or '-' when there
    // is none.
    val rows = gradeStudents.mapIndexed { index, student ->
        val paid = payments.filter { it.studentId == student.id && !it.isCancelled && monthLabel(it.date) == selectedMonth.value }
        ClassPaymentReportRow(
            orderNumber = index + 1,
            studentName = "${student.lastName} ${student.firstName}".trim(),
            paidAmount = paid.sumOf { it.amount },
            remainingAmount = (fee - paid.sumOf { it.amount }).coerceAtLeast(0L),
            paymentDate = paid.maxOfOrNull { it.date }?.let { SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(Date(it)) } ?: "-"
        )
    }
    val count = rows.size
    val collected = rows.sumOf { it.paidAmount }
    // Expected is the fee times the student count, e.g. 10000 × 3 = 30000; collected sums the
    // actual payments and can exceed it when students overpay.
    val expected = fee * count
    // Also becomes the heading of the shared text and of the PDF, and, after sanitising, the
    // export file name.
    val title = "Rapport de paiement - ${selectedGrade.value.ifEmpty { "Aucune classe" }} - ${selectedMonth.value}"
    // Used only for the export; the print path builds its own copy from logoSource when the job
    // runs.
    val pdfAccount = if (logoSource.value == PdfLogoSource.ECOLE) account else account.copy(logoBase64 = null)

    // The picker creates an application/pdf document; its result goes to SaveReportPdfCallback
    // together with the PDF account, rows and title computed above.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf"),
        SaveReportPdfCallback(context, pdfAccount, rows, title, isBusy, message)
    )

    // usePlatformDefaultWidth is off, so the surface's 95% width applies instead of the platform
    // dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFF0F172A)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Rapport de paiement par classe", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, "Fermer", tint = Color.White) }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { showGradePicker.value = true }, modifier = Modifier.weight(1f)) {
                        Text("Classe : ${selectedGrade.value.ifEmpty { "-" }}", color = Color.White, fontSize = 12.sp, maxLines = 1)
                    }
                    OutlinedButton(onClick = { showMonthPicker.value = true }, modifier = Modifier.weight(1f)) {
                        Text("Mois : ${selectedMonth.value}", color = Color.White, fontSize = 12.sp, maxLines = 1)
                    }
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(
                        months.size,
                        key = MonthChipKey({ it as String }, months),
                        contentType = MonthChipContentType(MonthChipNullContentType, months)
                    ) { MonthChipItem(months, selectedMonth, it) }
                }
                // Body and buttons are drawn straight into this composition with currentComposer
                // and changed 0, and receive the same state objects, so the buttons' jobs reach
                // the body's effect.
                ClassPaymentReportBodyContent(
                    rows, reportColumns, numberFormat, onDismiss, message, isBusy, jobText, jobReady, jobKind, totalLabels,
                    count, account, collected, title, expected, scope, launcher, printConfigs, showPrintOptions, logoSource, showLogoOptions
                ).invoke(currentComposer, 0)
                ClassPaymentReportButtonsContent(
                    rows, reportColumns, numberFormat, onDismiss, message, isBusy, jobText, jobReady, jobKind, totalLabels,
                    count, account, collected, title, expected, scope, launcher, printConfigs, showPrintOptions, logoSource, showLogoOptions
                ).invoke(currentComposer, 0)
                // The unit here comes from viewModel.currency; the PDF and the shared text use
                // account.currency.
                Text("Montants en $currency", color = Color(0xFF64748B), fontSize = 10.sp)
            }
        }
    }

    if (showGradePicker.value) {
        AlertDialog(
            onDismissRequest = { showGradePicker.value = false },
            containerColor = Color(0xFF0F172A),
            title = { Text("Choisir une classe", color = Color.White) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                    // Grades with students are listed first, then fee-only grades under their own
                    // header. Keys are the grade strings, unique across both lists because
                    // fee-only grades exclude every student grade.
                    items(
                        studentGrades.size,
                        key = GradeItemKey({ it }, studentGrades),
                        contentType = GradeItemContentType(GradeItemNullContentType(), studentGrades)
                    ) { GradeItemContent(studentGrades, selectedGrade, showGradePicker)(this, it) }
                    // The header appears only when some grade has a fee but no students.
                    if (feeOnlyGrades.isNotEmpty()) {
                        item { Text("Classes sans élèves", color = Color(0xFF94A3B8), fontSize = 11.sp, modifier = Modifier.padding(vertical = 6.dp)) }
                    }
                    items(
                        feeOnlyGrades.size,
                        key = FeeOnlyGradeItemKey({ it }, feeOnlyGrades),
                        contentType = FeeOnlyGradeItemContentType(FeeOnlyGradeItemNullContentType(), feeOnlyGrades)
                    ) { FeeOnlyGradeItemContent(feeOnlyGrades, selectedGrade, showGradePicker)(this, it) }
                }
            },
            confirmButton = { TextButton(onClick = { showGradePicker.value = false }) { Text("Fermer") } }
        )
    }
    // Lists the same months as the chip row, in the same order.
    if (showMonthPicker.value) {
        AlertDialog(
            onDismissRequest = { showMonthPicker.value = false },
            containerColor = Color(0xFF0F172A),
            title = { Text("Choisir un mois", color = Color.White) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                    items(
                        months.size,
                        key = MonthItemKey({ it as String }, months),
                        contentType = MonthItemContentType(MonthItemNullContentType, months)
                    ) { MonthItemContent(months, selectedMonth, showMonthPicker)(this, it) }
                }
            },
            confirmButton = { TextButton(onClick = { showMonthPicker.value = false }) { Text("Fermer") } }
        )
    }
}

/** Dialog body: totals, table, print and logo options, status; also delivers a prepared share/print job. */
fun classPaymentReportBody(
    rows: List<ClassPaymentReportRow>, columnLabels: List<String>, numberFormat: NumberFormat, onDismiss: () -> Unit,
    message: MutableState<String?>, isBusy: MutableState<Boolean>, jobText: MutableState<String>,
    jobReady: MutableState<Boolean>, jobKind: MutableState<String>, totalLabels: List<String>, count: Int,
    account: SchoolAccount, collected: Long, title: String, expected: Long, scope: CoroutineScope,
    launcher: ManagedActivityResultLauncher<String, Uri?>, printConfigs: MutableState<List<PrintConfig>>,
    showPrintOptions: MutableState<Boolean>, logoSource: MutableState<PdfLogoSource>, showLogoOptions: MutableState<Boolean>,
    composer: Composer?, changed: Int
) {
    // Drawn as a composable lambda that the last line runs with the caller's composer, so this
    // plain function can emit into the dialog's composition.
    val body: @Composable () -> Unit = {
        val context = LocalContext.current
        LaunchedEffect(jobReady.value) {
            // Runs each time jobReady changes and does nothing while it is false, which includes
            // the rerun caused by its own reset below.
            if (!jobReady.value) return@LaunchedEffect
            // Cleared before acting, so each prepared job is delivered once.
            jobReady.value = false
            // The warning set while preparing (no logo) stays shown above the job's result.
            message.value = listOfNotNull(message.value, runCatching {
                // Sends the prepared text as plain text with the title as subject; NEW_TASK allows
                // starting it from a non-activity context. If no app can receive it, the exception
                // is turned into a message by getOrElse.
                if (jobKind.value == JOB_SHARE) {
                    context.startActivity(
                        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                            .putExtra(Intent.EXTRA_TEXT, jobText.value).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    "Rapport partagé"
                } else {
                    // Uses the selected format, or the first one if none is marked.
                    val config = printConfigs.value.firstOrNull { it.selected } ?: printConfigs.value.first()
                    // Read when the job is delivered, so a logo choice made after preparing still
                    // applies.
                    val printAccount = if (logoSource.value == PdfLogoSource.ECOLE) account else account.copy(logoBase64 = null)
                    // Walks the ContextWrapper chain to the first Activity and falls back to the
                    // original context when none is found; the print service is requested from the
                    // result.
                    val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } ?: context
                    // print() returns null where the device has no print feature.
                    val job = (activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager)?.print(
                        title, ClassPaymentPrintAdapter(printAccount, rows, title, config.mediaSize),
                        PrintAttributes.Builder().setMediaSize(config.mediaSize).build()
                    )
                    // On success the message names the paper format, e.g. 'Impression envoyée (A4
                    // paysage)'.
                    if (job == null) "Impression système indisponible sur cet appareil" else "Impression envoyée (${config.label})"
                }
            }.getOrElse { "Échec : ${it.message ?: it.javaClass.simpleName}" }).joinToString("\n")
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Three tiles labelled from totalLabels by position, the second (collected) in green;
            // e.g. 3 students, 17000 collected and 30000 expected show 3, 17 000 and 30 000 with
            // French grouping.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf(count.toString(), numberFormat.format(collected), numberFormat.format(expected)).forEachIndexed { i, value ->
                    Column(
                        modifier = Modifier.weight(1f).background(Color(0xFF1E293B), RoundedCornerShape(10.dp)).padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(totalLabels[i], color = Color(0xFF94A3B8), fontSize = 10.sp)
                        Text(value, color = if (i == 1) Color(0xFF34D399) else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Header widths are fixed for the number and the date and weighted for the name and
            // the two amounts.
            Row(
                modifier = Modifier.fillMaxWidth().background(Color(0xFF1E3A8A)).padding(horizontal = 10.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(columnLabels[0], modifier = Modifier.width(30.dp), color = Color.White, fontSize = 11.sp, textAlign = TextAlign.Center)
                Text(columnLabels[1], modifier = Modifier.weight(1.3f), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(columnLabels[2], modifier = Modifier.weight(1f), color = Color.White, fontSize = 11.sp, textAlign = TextAlign.End)
                Text(columnLabels[3], modifier = Modifier.weight(1f), color = Color.White, fontSize = 11.sp, textAlign = TextAlign.End)
                Text(columnLabels[4], modifier = Modifier.width(76.dp), color = Color.White, fontSize = 11.sp, textAlign = TextAlign.End)
            }
            // Shown above the empty list when the selected grade has no students, including when
            // no grade exists.
            if (rows.isEmpty()) {
                Text("Aucun élève dans cette classe", color = Color(0xFF64748B), fontSize = 12.sp, modifier = Modifier.padding(8.dp))
            }
            // Capped at 260dp, so a long class scrolls inside the dialog.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
                // Keyed by orderNumber, which is unique because rows number the students from 1 in
                // order.
                items(
                    rows.size,
                    key = uncheckedCast<(Int) -> Any>(ReportRowKey({ (it as ClassPaymentReportRow).orderNumber }, rows)),
                    contentType = ReportRowContentType(ReportRowNullContentType, rows)
                ) { ClassPaymentRowContent(rows, numberFormat, it) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val config = printConfigs.value.firstOrNull { it.selected }
                OptionChip("Format : ${config?.label ?: "-"}", showPrintOptions.value) { showPrintOptions.value = !showPrintOptions.value }
                OptionChip(logoSource.value.label, showLogoOptions.value) { showLogoOptions.value = !showLogoOptions.value }
            }
            if (showPrintOptions.value) {
                printConfigs.value.forEach { c ->
                    OptionChip(c.label, c.selected) {
                        // Marks only the entries whose label matches the tapped one, then closes
                        // the list.
                        printConfigs.value = printConfigs.value.map { it.copy(selected = it.label == c.label) }
                        showPrintOptions.value = false
                    }
                }
            }
            if (showLogoOptions.value) {
                PdfLogoSource.entries.forEach { source ->
                    OptionChip(source.label, source == logoSource.value) {
                        // Choosing a source also closes the list; both the export account and the
                        // print account are derived from this value.
                        logoSource.value = source
                        showLogoOptions.value = false
                    }
                }
            }
            if (isBusy.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF38BDF8), strokeWidth = 2.dp)
            message.value?.let { Text(it, color = Color(0xFFCBD5E1), fontSize = 12.sp) }
        }
    }
    // An unchecked cast lets the composable lambda be called with an explicit composer and changed
    // flags; a null composer throws at the !! first.
    uncheckedCast<Function2<Composer, Int, Any?>>(body).invoke(composer!!, changed)
}

/**
 * The whole surface is clickable, and a check icon comes before the text when the chip is
 * selected.
 */
@Composable
private fun OptionChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0xFF0F56E3) else Color(0xFF1E293B)
    ) {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (selected) Icon(Icons.Default.Check, null, tint = Color.White, modifier = Modifier.size(14.dp))
            Text(text, color = Color.White, fontSize = 11.5.sp)
        }
    }
}

/** Buttons row: PDF export (file picker), share, print, close. */
fun classPaymentReportButtons(
    rows: List<ClassPaymentReportRow>, columnLabels: List<String>, numberFormat: NumberFormat, onDismiss: () -> Unit,
    message: MutableState<String?>, isBusy: MutableState<Boolean>, jobText: MutableState<String>,
    jobReady: MutableState<Boolean>, jobKind: MutableState<String>, totalLabels: List<String>, count: Int,
    account: SchoolAccount, collected: Long, title: String, expected: Long, scope: CoroutineScope,
    launcher: ManagedActivityResultLauncher<String, Uri?>, printConfigs: MutableState<List<PrintConfig>>,
    showPrintOptions: MutableState<Boolean>, logoSource: MutableState<PdfLogoSource>, showLogoOptions: MutableState<Boolean>,
    composer: Composer?, changed: Int
) {
    // The share and print actions are remembered with rows, title, count, collected and expected
    // as keys; the state holders they capture are read live, so other changes reuse the same
    // action objects.
    val body: @Composable () -> Unit = {
        val share = remember(rows, title, count, collected, expected) {
            ShareReportAction(scope, isBusy, message, jobText, rows, account, columnLabels, count, collected, expected, title, numberFormat, logoSource, jobReady, jobKind)
        }
        val print = remember(rows, title, count, collected, expected) {
            PrintReportAction(scope, isBusy, message, jobText, rows, account, columnLabels, count, collected, expected, title, numberFormat, logoSource, jobReady, jobKind)
        }
        val colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F56E3))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The file name is the title with every character other than ASCII letters,
                // digits, À to ÿ, space and hyphen replaced by '_', so e.g. '6e/A' becomes '6e_A'.
                // The button is disabled while busy.
                Button(onClick = { launcher.launch("${title.replace(Regex("[^A-Za-z0-9À-ÿ -]"), "_")}.pdf") }, enabled = !isBusy.value, colors = colors, modifier = Modifier.weight(1f)) {
                    Text("Exporter PDF", fontSize = 12.sp)
                }
                Button(onClick = { print() }, enabled = !isBusy.value, colors = colors, modifier = Modifier.weight(1f)) {
                    Text("Imprimer", fontSize = 12.sp)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = { share() }, enabled = !isBusy.value, colors = colors, modifier = Modifier.weight(1f)) {
                    Text("Partager", fontSize = 12.sp)
                }
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Fermer", color = Color.White, fontSize = 12.sp) }
            }
        }
    }
    uncheckedCast<Function2<Composer, Int, Any?>>(body).invoke(composer!!, changed)
}

/** Prepares the report text and asks the dialog to share it. */
fun prepareReportShare(
    scope: CoroutineScope, isBusy: MutableState<Boolean>, message: MutableState<String?>, jobText: MutableState<String>,
    rows: List<ClassPaymentReportRow>, account: SchoolAccount, columnLabels: List<String>, count: Int, collected: Long,
    expected: Long, title: String, numberFormat: NumberFormat, logoSource: MutableState<PdfLogoSource>,
    jobReady: MutableState<Boolean>, jobKind: MutableState<String>
) = prepareReportJob(JOB_SHARE, scope, isBusy, message, jobText, rows, account, columnLabels, count, collected, expected, title, numberFormat, logoSource, jobReady, jobKind)

/** Prepares the report and asks the dialog to send it to the system print. */
fun prepareReportPrint(
    scope: CoroutineScope, isBusy: MutableState<Boolean>, message: MutableState<String?>, jobText: MutableState<String>,
    rows: List<ClassPaymentReportRow>, account: SchoolAccount, columnLabels: List<String>, count: Int, collected: Long,
    expected: Long, title: String, numberFormat: NumberFormat, logoSource: MutableState<PdfLogoSource>,
    jobReady: MutableState<Boolean>, jobKind: MutableState<String>
) = prepareReportJob(JOB_PRINT, scope, isBusy, message, jobText, rows, account, columnLabels, count, collected, expected, title, numberFormat, logoSource, jobReady, jobKind)

/**
 * Shared by share and print. On the main dispatcher it marks busy, clears the message and builds
 * the text on Dispatchers.Default, then adds the print logo warning. It sets jobKind before
 * jobReady so the body's effect reads the right kind.
 */
private fun prepareReportJob(
    kind: String, scope: CoroutineScope, isBusy: MutableState<Boolean>, message: MutableState<String?>, jobText: MutableState<String>,
    rows: List<ClassPaymentReportRow>, account: SchoolAccount, columnLabels: List<String>, count: Int, collected: Long,
    expected: Long, title: String, numberFormat: NumberFormat, logoSource: MutableState<PdfLogoSource>,
    jobReady: MutableState<Boolean>, jobKind: MutableState<String>
) {
    scope.launch(Dispatchers.Main) {
        isBusy.value = true
        message.value = null
        // The text is the school name, the title and the column labels, then one line per row
        // joined by ' | ', then a totals line; e.g. row 1 with 7000 paid and 3000 remaining gives
        // '1 | name | 7 000 | 3 000 | date'.
        jobText.value = withContext(Dispatchers.Default) {
            buildString {
                // The display name, or the school name when the display name is blank.
                appendLine(account.displayName.ifBlank { account.schoolName })
                appendLine(title)
                appendLine(columnLabels.joinToString(" | "))
                rows.forEach { r ->
                    appendLine("${r.orderNumber} | ${r.studentName} | ${numberFormat.format(r.paidAmount)} | ${numberFormat.format(r.remainingAmount)} | ${r.paymentDate}")
                }
                append("Élèves : $count · Collecté : ${numberFormat.format(collected)} ${account.currency} · Attendu : ${numberFormat.format(expected)} ${account.currency}")
            }
        }
        // Only for a print with the school logo chosen but none saved; this note is kept and shown
        // above the print result.
        if (kind == JOB_PRINT && logoSource.value == PdfLogoSource.ECOLE && account.logoBase64.isNullOrBlank()) {
            message.value = "Aucun logo enregistré : impression sans logo"
        }
        jobKind.value = kind
        jobReady.value = true
        // Busy ends here, before the share or print actually starts in the body's effect.
        isBusy.value = false
    }
}

/** Writes the report's PDF to the document the user picked. */
fun saveReportPdf(
    context: Context, account: SchoolAccount, rows: List<ClassPaymentReportRow>, title: String,
    isBusy: MutableState<Boolean>, message: MutableState<String?>, uri: Uri?
) {
    // A null uri means the document picker returned nothing.
    if (uri == null) {
        message.value = "Export annulé"
        return
    }
    isBusy.value = true
    message.value = runCatching {
        // 595 × 842 is the page size in PDF points, and the stream is closed after writing. A null
        // stream throws 'fichier inaccessible', which ends up as 'Échec de l'export PDF : fichier
        // inaccessible'.
        context.contentResolver.openOutputStream(uri)?.use { writeClassPaymentReportPdf(it, account, rows, title, 595, 842) }
            ?: error("fichier inaccessible")
        "PDF enregistré"
    }.getOrElse { "Échec de l'export PDF : ${it.message ?: it.javaClass.simpleName}" }
    // Runs synchronously, so busy is cleared as soon as the write returns or fails.
    isBusy.value = false
}

/**
 * Print adapter that renders the same PDF at the page size the print dialog settles on.
 */
private class ClassPaymentPrintAdapter(
    private val account: SchoolAccount,
    private val rows: List<ClassPaymentReportRow>,
    private val title: String,
    private val mediaSize: PrintAttributes.MediaSize
) : PrintDocumentAdapter() {
    /**
     * Starts at the chosen format and is replaced on each layout.
     */
    private var size = mediaSize

    override fun onLayout(old: PrintAttributes?, new: PrintAttributes, signal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) {
        // Falls back to the constructor size when the new attributes carry none.
        size = new.mediaSize ?: mediaSize
        // Reports a change whenever the new attributes differ from the old ones.
        callback.onLayoutFinished(PrintDocumentInfo.Builder("$title.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), old != new)
    }

    /**
     * Writes the full document whatever pages were requested, then reports all pages; any
     * exception goes to onWriteFailed with its message.
     */
    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, signal: CancellationSignal?, callback: WriteResultCallback) {
        runCatching {
            FileOutputStream(destination.fileDescriptor).use {
                // Mils are thousandths of an inch; multiplying by 72 and dividing by 1000 gives
                // points, truncated, e.g. 8500 mils gives 612.
                writeClassPaymentReportPdf(it, account, rows, title, size.widthMils * 72 / 1000, size.heightMils * 72 / 1000)
            }
        }.onSuccess { callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES)) }.onFailure { callback.onWriteFailed(it.message) }
    }
}

/** Draws the report (logo from account.logoBase64 when present, table, totals) with PdfDocument, paginated. */
internal fun writeClassPaymentReportPdf(out: OutputStream, account: SchoolAccount, rows: List<ClassPaymentReportRow>, title: String, width: Int, height: Int) {
    val format = NumberFormat.getNumberInstance(Locale.FRANCE)
    val doc = PdfDocument()
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f }
    val boldPaint = Paint(textPaint).apply { typeface = Typeface.DEFAULT_BOLD }
    val linePaint = Paint().apply { color = android.graphics.Color.LTGRAY; strokeWidth = 0.5f }
    val margin = 36f
    // Left x of each of the five columns: the number at the margin, the name 30 further, paid at
    // half the width, remaining at 66%, and the date 70 before the right margin. E.g. a width of
    // 595 gives 36, 66, 297.5, 392.7 and 489.
    val columns = floatArrayOf(margin, margin + 30f, width * 0.5f, width * 0.66f, width - margin - 70f)
    // Anything up to the first comma is dropped, and a string with no comma is decoded whole; bad
    // Base64 or undecodable bytes leave logo null, so the header is drawn without it.
    val logo = account.logoBase64?.takeIf { it.isNotBlank() }?.let { b64 ->
        runCatching { Base64.decode(b64.substringAfter(","), Base64.DEFAULT) }.getOrNull()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }
    // The page, the page number and the y cursor are shared by newPage and the row loop.
    var pageNumber = 0
    var page: PdfDocument.Page? = null
    var y = 0f
    // Finishes the current page and starts the next, numbered from 1. The school header is drawn
    // on page 1 only; the column labels and a rule are repeated on every page.
    fun newPage() {
        page?.let { doc.finishPage(it) }
        pageNumber++
        page = doc.startPage(PdfDocument.PageInfo.Builder(width, height, pageNumber).create())
        val canvas = page!!.canvas
        y = margin
        if (pageNumber == 1) {
            var x = margin
            if (logo != null) {
                canvas.drawBitmap(logo, null, RectF(margin, y, margin + 48f, y + 48f), null)
                // The text moves right past the 48-point logo plus a 10-point gap.
                x += 58f
            }
            canvas.drawText(account.displayName.ifBlank { account.schoolName }, x, y + 14f, Paint(boldPaint).apply { textSize = 14f })
            canvas.drawText(title, x, y + 32f, boldPaint)
            canvas.drawText("Édité le " + SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(Date()), x, y + 46f, textPaint)
            y += 70f
        }
        reportColumns.forEachIndexed { i, label -> canvas.drawText(label, columns[i], y, boldPaint) }
        y += 6f
        canvas.drawLine(margin, y, width - margin, y, linePaint)
        y += 14f
    }
    newPage()
    // A new page starts once y passes height − margin − 40, e.g. 766 on an 842-high page; each row
    // then moves y down by 16.
    rows.forEach { r ->
        if (y > height - margin - 40f) newPage()
        val canvas = page!!.canvas
        listOf(r.orderNumber.toString(), r.studentName.take(34), format.format(r.paidAmount), format.format(r.remainingAmount), r.paymentDate)
            .forEachIndexed { i, value -> canvas.drawText(value, columns[i], y, textPaint) }
        canvas.drawLine(margin, y + 5f, width - margin, y + 5f, linePaint)
        y += 16f
    }
    // Keeps room for the totals line, which may land alone on a new page.
    if (y > height - margin - 40f) newPage()
    // The remaining total sums the per-row amounts, which are already clamped at 0, so
    // overpayments don't reduce it.
    page!!.canvas.drawText(
        "Élèves : ${rows.size}   Total payé : ${format.format(rows.sumOf { it.paidAmount })} ${account.currency}   " +
            "Reste : ${format.format(rows.sumOf { it.remainingAmount })} ${account.currency}",
        margin, y + 12f, boldPaint
    )
    // The last page is finished before writing; the caller owns the stream and closes it.
    doc.finishPage(page)
    doc.writeTo(out)
    doc.close()
}

/**
 * Returns the action that selects the grade and closes the picker.
 */
fun gradeItemClick(grade: String, selectedGrade: MutableState<String>, showGradePickerDialog: MutableState<Boolean>): () -> Unit = {
    selectedGrade.value = grade
    showGradePickerDialog.value = false
}

fun gradeItemBody(isSelected: Boolean, grade: String, selectedGrade: MutableState<String>, showGradePickerDialog: MutableState<Boolean>): @Composable () -> Unit = {
    GradeRowText(grade, isSelected)
}

/**
 * Fee-only grades select and close exactly like grades with students.
 */
fun feeOnlyGradeItemClick(grade: String, selectedGrade: MutableState<String>, showGradePickerDialog: MutableState<Boolean>): () -> Unit =
    gradeItemClick(grade, selectedGrade, showGradePickerDialog)

/**
 * Indented 12dp to sit under the 'Classes sans élèves' header.
 */
fun feeOnlyGradeItemBody(isSelected: Boolean, grade: String, selectedGrade: MutableState<String>, showGradePickerDialog: MutableState<Boolean>): @Composable () -> Unit = {
    GradeRowText(grade, isSelected, Modifier.padding(start = 12.dp))
}

/**
 * The selected grade is white, bold and followed by a check icon; the others are grey.
 */
@Composable
private fun GradeRowText(grade: String, isSelected: Boolean, modifier: Modifier = Modifier) {
    Row(modifier = modifier.padding(horizontal = 10.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(grade, color = if (isSelected) Color.White else Color(0xFFCBD5E1), fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.weight(1f))
        if (isSelected) Icon(Icons.Default.Check, null, tint = Color(0xFF38BDF8), modifier = Modifier.size(16.dp))
    }
}

/**
 * Returns SelectMonthAndCloseAction for the month and both state holders.
 */
fun monthItemClick(month: String, selectedMonth: MutableState<String>, showMonthPickerDialog: MutableState<Boolean>): () -> Unit =
    SelectMonthAndCloseAction(month, selectedMonth, showMonthPickerDialog)

/**
 * The whole row is clickable through SelectMonthFromPickerAction, and the spacer pushes the check
 * icon to the right edge.
 */
fun monthItemBody(isSelected: Boolean, month: String, selectedMonth: MutableState<String>, showMonthPickerDialog: MutableState<Boolean>): @Composable () -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = SelectMonthFromPickerAction(month, selectedMonth, showMonthPickerDialog)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MonthItemText(month, isSelected)
        Spacer(Modifier.weight(1f))
        if (isSelected) Icon(Icons.Default.Check, null, tint = Color(0xFF38BDF8), modifier = Modifier.size(16.dp).padding(end = 4.dp))
    }
}

/**
 * Only the month text; selection is shown through MonthItemText's selected flag.
 */
fun MonthChipContent(isSelected: Boolean, month: String): @Composable () -> Unit = { MonthItemText(month, isSelected) }

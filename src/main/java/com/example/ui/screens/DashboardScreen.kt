/*
 * Draws the school dashboard: DashboardScreen collects the view model's flows as State objects,
 * remembers every dialog, form and tab state, and hands them to holder objects such as
 * DashboardScaffoldBody and DashboardOverlays, which it invokes with currentComposer. Those
 * holders forward to the internal *Content functions here, which run a composable body through
 * dashRun and read the star-projected states back with dashRead and dashMs. Pages, dialogs and
 * overlays talk to each other only through these shared MutableState objects. Setting a flag or a
 * selection (tab index, selectedStudentId, paymentToDelete, editGradeFeeTarget, subjectToEdit)
 * shows the matching page or dialog on the next recomposition, and clearing it closes that page or
 * dialog. Amounts are shown with a French-locale NumberFormat followed by the shared currency
 * string.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.ClassFee
import com.example.data.models.DeletionRequest
import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.data.models.Subject
import com.example.ui.SchoolViewModel
import com.example.ui.balance
import com.example.ui.components.FinancialAiDialog
import com.example.ui.seedDefaultSubjects
import com.example.ui.setSchoolLogo
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ---- Casts for the holders' star-projected captures, and the hand-over of a composer to a composable body ----
/** Hands a holder's loosely typed value (or a composable body as its compiled Function type) on as T. */
@Suppress("UNCHECKED_CAST") internal fun <T> uncheckedCast(x: Any?): T = x as T
/**
 * Generic types are erased, so this cast always succeeds; a wrong T only fails later, where the
 * value is used or stored as the wrong type.
 */
@Suppress("UNCHECKED_CAST") private fun <T> MutableState<*>.dashMs(): MutableState<T> = this as MutableState<T>
/**
 * Reads value, so calling it inside a composable body subscribes that body to the state; calling
 * it in a click handler just reads the current value.
 */
@Suppress("UNCHECKED_CAST") private fun <T> State<*>.dashRead(): T = value as T
// Bit 0 forces the body: a holder is only called while its caller recomposes, so the body must not skip.
private fun <S> dashRun(scope: S, composer: Composer, changed: Int, body: @Composable S.() -> Unit): Any? =
    uncheckedCast<Function3<S, Composer, Int, Any?>>(body).invoke(scope, composer, changed or 1)
/**
 * Same hand-over as the scoped overload, for bodies with no receiver: only the composer and the
 * mask with bit 0 set are passed.
 */
private fun dashRun(composer: Composer, changed: Int, body: @Composable () -> Unit): Any? =
    uncheckedCast<Function2<Composer, Int, Any?>>(body).invoke(composer, changed or 1)
/** Lets the item holders that drive their composer by hand (PaymentItemContent, SectionItemContent) draw through it. */
internal fun dashboardComposable(composer: Composer, body: @Composable () -> Unit) { dashRun(composer, 0, body) }

/**
 * Shared palette: blue for headers, titles and the balance, grey for secondary text, green for
 * collected amounts and progress bars, red for expenses, debts and deletions.
 */
private val DashBlue = Color(0xFF0F56E3)
private val DashGrey = Color(0xFF6B7280)
private val DashGreen = Color(0xFF10B981)
private val DashRed = Color(0xFFEF4444)
/**
 * Sentinel labels compared with the view model's selected year and section. An "all years"
 * selection makes a new expense use dashCurrentSchoolYear, and an "all sections" selection blocks
 * seeding default subjects.
 */
private const val DASH_ALL_YEARS = "Toutes les années"
private const val DASH_ALL_SECTIONS = "Toutes les sections"
/**
 * Formats the epoch-millisecond dates of payments, expenses and deletion requests as
 * day/month/year.
 */
private val dashDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
/**
 * mapOf keeps insertion order, so key positions are the tab indices that dashboardScaffoldContent
 * switches on: Accueil 0, Paiements 1, Frais 2, Dépenses 3, Matières 4, Communication 5 (the else
 * branch). indexOf("Dépenses") therefore yields 3.
 */
private val dashTabIcons = mapOf("Accueil" to Icons.Default.Home, "Paiements" to Icons.Default.Payments, "Frais" to Icons.Default.Sell,
    "Dépenses" to Icons.Default.ReceiptLong, "Matières" to Icons.Default.MenuBook, "Communication" to Icons.Default.Chat)
/**
 * The first entry is the dialog's default category; the filter chips prepend "Toutes" in front of
 * this list, shifting each category's chip index by one.
 */
private val dashExpenseCategories = listOf("Salaires", "Fournitures", "Loyer", "Électricité", "Transport", "Entretien", "Autres")
/**
 * Each Triple holds a subject name and two numbers, and the list is handed unchanged to
 * seedDefaultSubjects.
 */
private val dashDefaultSubjects = listOf(Triple("Français", 4, 20f), Triple("Mathématiques", 4, 20f), Triple("Anglais", 2, 20f),
    Triple("Histoire-Géographie", 2, 20f), Triple("Sciences", 2, 20f), Triple("Éducation civique", 1, 20f), Triple("EPS", 1, 20f))
/**
 * Each Triple is a title, a body with {nom}, {classe} and {solde} placeholders filled by
 * getPersonalizedMessage, and a pair of colours. The first body is the initial text of the message
 * editor.
 */
private val dashMessageTemplates = listOf(
    Triple("Rappel de paiement", "Bonjour, le solde des frais de scolarité de {nom} ({classe}) s'élève à {solde}. Merci de le régler dès que possible.", Color(0xFFFEF3C7) to Color(0xFFF59E0B)),
    Triple("Réunion des parents", "Bonjour, les parents de {nom} ({classe}) sont invités à la réunion des parents d'élèves. Merci de votre présence.", Color(0xFFEFF6FF) to Color(0xFF3B82F6)),
    Triple("Remerciement", "Bonjour, merci pour le règlement des frais de scolarité de {nom} ({classe}). Reste à payer : {solde}.", Color(0xFFECFDF5) to DashGreen))

/**
 * A cancelled payment never counts, and neither does one whose reason is exactly "Inscription" or
 * "Réinscription"; any other reason counts as tuition.
 */
private fun dashIsTuition(p: Payment) = !p.isCancelled && p.reason != "Inscription" && p.reason != "Réinscription"

/** (expected, paid, remaining) tuition of the shown students. */
private fun dashTuitionFigures(students: List<Student>, payments: List<Payment>, fees: List<ClassFee>): Triple<Long, Long, Long> {
    // Each student adds the fee of the first ClassFee with the same grade, or 0 when the grade has
    // no fee. For example, three students in a grade costing 50 000 plus one in a grade without a
    // fee give 150 000.
    val expected = students.sumOf { s -> fees.find { it.grade == s.grade }?.feeAmount ?: 0L }
    // A set of the shown students' ids keeps payments of students outside this list out of paid.
    val ids = students.map { it.id }.toSet()
    val paid = payments.filter { dashIsTuition(it) && it.studentId in ids }.sumOf { it.amount }
    // Remaining is clamped at zero, so with 150 000 expected and 160 000 paid it is 0, not -10
    // 000, and paid may exceed expected.
    return Triple(expected, paid, (expected - paid).coerceAtLeast(0L))
}

/**
 * Calendar.MONTH is zero-based and SEPTEMBER marks the switch. In year Y, October gives "Y-(Y+1)",
 * while March gives "(Y-1)-Y".
 */
private fun dashCurrentSchoolYear(): String = Calendar.getInstance().let { c ->
    val y = c.get(Calendar.YEAR); if (c.get(Calendar.MONTH) >= Calendar.SEPTEMBER) "$y-${y + 1}" else "${y - 1}-$y"
}

/**
 * Collects the view model's flows once and remembers the UI state here, then passes the State
 * objects themselves downward so that the children read them where they are drawn. These states
 * use remember, so they survive recomposition but not the loss of the composition.
 */
@Composable
fun DashboardScreen(viewModel: SchoolViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One French-locale formatter is remembered and shared by every child that formats money.
    val nf = remember { NumberFormat.getInstance(Locale.FRANCE) }
    // Kept as State objects rather than delegated values, so the holders can carry them and read
    // the newest value when their body recomposes.
    val account = viewModel.schoolAccount.collectAsState()
    val role = viewModel.userRole.collectAsState()
    // Maps a null role to an empty string, so the String reads below never need a null check and
    // isFounder is simply false.
    val userRole = remember { derivedStateOf { role.value ?: "" } }
    val students = viewModel.students.collectAsState()
    val allStudents = viewModel.allStudents.collectAsState()
    val payments = viewModel.payments.collectAsState()
    val expenses = viewModel.expenses.collectAsState()
    val subjects = viewModel.subjects.collectAsState()
    val classFees = viewModel.classFees.collectAsState()
    val year = viewModel.selectedSchoolYear.collectAsState()
    val section = viewModel.selectedSection.collectAsState()
    val requests = viewModel.deletionRequests.collectAsState()
    val trialDays = viewModel.trialDaysRemaining.collectAsState()
    val inTrial = viewModel.isInTrialPeriod.collectAsState()
    val schoolId = viewModel.currentSchoolId.collectAsState()
    // These four are delegated, so reading them here recomposes DashboardScreen when they change,
    // and a fresh holder then receives the new plain values.
    val collected by viewModel.totalCollected.collectAsState()
    val spent by viewModel.totalExpenses.collectAsState()
    val currency by viewModel.currency.collectAsState()
    val schoolName by viewModel.schoolName.collectAsState()
    // Index into the keys of dashTabIcons; the top bar writes it and the scaffold body switches on
    // it.
    val tab = remember { mutableIntStateOf(0) }
    // Index into "Toutes" followed by dashExpenseCategories. It travels as MutableState<*> and is
    // cast back to MutableIntState where it is read.
    val expenseFilter = remember { mutableIntStateOf(0) }
    // A non-null id removes the Scaffold and lets dashboardOverlayContent show that student's
    // detail page instead.
    val selectedStudentId = remember { mutableStateOf<Int?>(null) }
    val showYearDialog = remember { mutableStateOf(false) }
    // A non-null grade opens the class fee dialog, with editFeeAmountString as its text.
    val editGradeFeeTarget = remember { mutableStateOf<String?>(null) }
    val editFeeAmountString = remember { mutableStateOf("") }
    // A non-null payment opens the deletion confirmation dialog.
    val paymentToDelete = remember { mutableStateOf<Payment?>(null) }
    val showExpenseDialog = remember { mutableStateOf(false) }
    val expenseAmount = remember { mutableStateOf("") }
    val expenseDesc = remember { mutableStateOf("") }
    val expenseCategory = remember { mutableStateOf(dashExpenseCategories.first()) }
    val expenseError = remember { mutableStateOf<String?>(null) }
    val subjectToEdit = remember { mutableStateOf<Subject?>(null) }
    val seedGrade = remember { mutableStateOf("") }
    val commsSelectedClass = remember { mutableStateOf<String?>(null) }
    val commsMessageText = remember { mutableStateOf(dashMessageTemplates.first().second) }
    // 0 shows the message templates, 1 shows the editor with class chips and student cards.
    val commsActiveTab = remember { mutableStateOf(0) }
    val showAi = remember { mutableStateOf(false) }
    val aiContext = remember { mutableStateOf("") }
    val showQr = remember { mutableStateOf(false) }
    val showReport = remember { mutableStateOf(false) }
    val feeError = remember { mutableStateOf<String?>(null) }
    val subjectName = remember { mutableStateOf("") }
    val subjectCoef = remember { mutableStateOf("") }
    val subjectMax = remember { mutableStateOf("") }
    // Recomputed on each composition from the derived role, and passed by value into the holders.
    val isFounder = userRole.value == "FOUNDER"
    // The picker returns a null uri when the user cancels, and nothing happens then. The account
    // is read from the view model when the result arrives, not from the composition, so a missing
    // account also skips the update.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val acc = viewModel.schoolAccount.value
        if (uri != null && acc != null) scope.launch(Dispatchers.Main) {
            // The bytes are read off the main thread. runCatching turns any read failure into
            // null, and a null stream also yields null.
            val bytes = withContext(Dispatchers.IO) { runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() }
            if (bytes == null || bytes.isEmpty()) Toast.makeText(context, "Image illisible", Toast.LENGTH_SHORT).show()
            else {
                // NO_WRAP stores the image as a single-line Base64 string; DashSchoolLogo decodes
                // it again with DEFAULT.
                viewModel.setSchoolLogo(acc, Base64.encodeToString(bytes, Base64.NO_WRAP))
                Toast.makeText(context, "Logo mis à jour", Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Tab labels in the map's order, so a label's position equals its tab index.
    val tabs = dashTabIcons.keys.toList()
    Box(Modifier.fillMaxSize()) {
        // The Scaffold and everything in it, dialogs included, exists only while no student is
        // selected; the detail page is drawn by the overlay instead.
        if (selectedStudentId.value == null) Scaffold(
            topBar = {
                DashboardTopBar(balance(collected, spent), tabs, year, inTrial, trialDays, nf, currency, account,
                    isFounder, launcher, viewModel, dashTabIcons, tab, showYearDialog, showQr)(currentComposer, 0)
            }
        ) { padding ->
            DashboardScaffoldBody(context, { showQr.value = true }, tab, selectedStudentId, account, students, payments,
                isFounder, expenses, subjects, account.value?.displayName ?: schoolName, currency, classFees, viewModel, userRole, schoolName,
                year.value, section.value, requests, allStudents, inTrial.value, { showReport.value = true }, { showYearDialog.value = true },
                year, section, { tab.intValue = tabs.indexOf("Dépenses"); showExpenseDialog.value = true }, scope, trialDays, schoolId,
                collected, nf, spent, showYearDialog, editGradeFeeTarget, editFeeAmountString, paymentToDelete, showExpenseDialog,
                expenseAmount, expenseDesc, expenseCategory, expenseError, subjectToEdit, seedGrade, commsSelectedClass, commsMessageText,
                commsActiveTab, showAi, aiContext, showQr, showReport, feeError, subjectName, subjectCoef, subjectMax, expenseFilter
            )(padding, currentComposer, 0)
        }
        // Drawn after the Scaffold inside the same Box, so the detail page and dialogs stack above
        // it. allStudents.value is read here, so a changed list recomposes this screen and builds
        // a new holder.
        DashboardOverlays(tab, allStudents.value, viewModel, context, showQr, account, launcher, showAi, aiContext,
            showReport, selectedStudentId, paymentToDelete, subjectToEdit)(currentComposer, 0)
    }
}

/** Top bar: logo (founders pick a new one through the launcher), school name, balance, trial, year filter, QR, and the tabs. */
internal fun dashboardTopBarContent(
    balance: Long, tabs: List<*>, yearState: State<*>, inTrialState: State<*>, trialDaysState: State<*>, numberFormat: NumberFormat,
    currency: String, accountState: State<*>, isFounder: Boolean, launcher: ManagedActivityResultLauncher<*, *>, viewModel: SchoolViewModel,
    icons: Map<*, *>, tab: MutableIntState, showYearDialog: MutableState<*>, showQr: MutableState<*>, composer: Composer, changed: Int
): Any? = dashRun(composer, changed) {
    // Reading the account inside the body makes the bar redraw when the account changes.
    val account = accountState.dashRead<SchoolAccount?>()
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth().background(DashBlue)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Founders open the content picker filtered to images; the launcher is cast back to a
            // String-input launcher because GetContent takes a MIME type. Other roles only get a
            // toast.
            Box(Modifier.size(52.dp).clip(CircleShape).background(Color.White).clickable {
                if (isFounder) uncheckedCast<ActivityResultLauncher<String>>(launcher).launch("image/*")
                else Toast.makeText(context, "Seul le fondateur peut changer le logo", Toast.LENGTH_SHORT).show()
            }, contentAlignment = Alignment.Center) { DashSchoolLogo(account?.logoBase64) }
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                // Falls back to the view model's school name when there is no account or its
                // display name is blank.
                Text(account?.displayName?.ifBlank { null } ?: viewModel.schoolName.value, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("Solde : ${numberFormat.format(balance)} $currency", color = Color.White, fontSize = 13.sp)
                // The trial line appears only while the trial flag is true, with the remaining day
                // count read as a Long.
                if (inTrialState.dashRead<Boolean>()) Text("Période d'essai : ${trialDaysState.dashRead<Long>()} jours restants", color = Color(0xFFFDE68A), fontSize = 11.sp)
            }
            IconButton(onClick = { showYearDialog.dashMs<Boolean>().value = true }) { Icon(Icons.Default.CalendarMonth, "Année scolaire", tint = Color.White) }
            IconButton(onClick = { showQr.dashMs<Boolean>().value = true }) { Icon(Icons.Default.QrCodeScanner, "Scanner un QR code", tint = Color.White) }
        }
        // Shows the selected year string, which may be the "all years" sentinel.
        Text("Année : ${yearState.dashRead<String>()}", color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(start = 16.dp, bottom = 8.dp))
        // Clicking a tab writes its index into the shared tab state. Icons are looked up by label
        // with a safe cast, so a label missing from the map shows text only.
        ScrollableTabRow(selectedTabIndex = tab.intValue, containerColor = Color.White, edgePadding = 8.dp) {
            tabs.forEachIndexed { i, t ->
                Tab(selected = tab.intValue == i, onClick = { tab.intValue = i }, text = { Text(t.toString(), fontSize = 12.sp) },
                    icon = { (icons[t] as? ImageVector)?.let { Icon(it, null) } })
            }
        }
    }
}

@Composable
private fun DashSchoolLogo(base64: String?) {
    // Keyed on the string, so decoding runs again only when the logo changes. Invalid Base64
    // throws and becomes null, and bytes that are not an image make BitmapFactory return null, so
    // both fall back to the default icon.
    val bitmap = remember(base64) {
        base64?.let { runCatching { Base64.decode(it, Base64.DEFAULT).let { b -> BitmapFactory.decodeByteArray(b, 0, b.size) } }.getOrNull() }
    }
    // Crop fills the circular box without leaving gaps.
    if (bitmap != null) Image(bitmap.asImageBitmap(), "Logo de l'école", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    else Icon(Icons.Default.School, "Ajouter un logo", tint = DashBlue)
}

/** In-place pages and dialogs over the dashboard: student detail, QR scanner, AI assistant, class payment report. */
internal fun dashboardOverlayContent(
    tab: MutableIntState, students: List<*>, viewModel: SchoolViewModel, context: Context, showQr: MutableState<*>, accountState: State<*>,
    launcher: ManagedActivityResultLauncher<*, *>, showAi: MutableState<*>, aiContext: MutableState<*>, showReport: MutableState<*>,
    selectedStudentId: MutableState<*>, paymentToDelete: MutableState<*>, subjectToEdit: MutableState<*>, composer: Composer, changed: Int
): Any? = dashRun(composer, changed) {
    // Delegated, so assigning studentId writes straight into the shared selectedStudentId state.
    var studentId by selectedStudentId.dashMs<Int?>()
    // LaunchedEffect is keyed on the id, so the pending dialogs are cleared once per opened
    // student, not on every recomposition.
    studentId?.let { id ->
        // Pending dialogs of the dashboard stay closed while the detail page is open.
        LaunchedEffect(id) { paymentToDelete.dashMs<Payment?>().value = null; subjectToEdit.dashMs<Subject?>().value = null }
        // Clearing the id on back brings the Scaffold back.
        StudentDetailScreen(viewModel = viewModel, studentId = id, onBack = { studentId = null })
    }
    // The list is the snapshot passed in by DashboardScreen, cast back to students.
    if (showQr.dashRead<Boolean>()) QrScannerDialog(uncheckedCast<List<Student>>(students), onDismiss = { showQr.dashMs<Boolean>().value = false }) { code: String ->
        showQr.dashMs<Boolean>().value = false
        // A scanned code matches either a student's remoteId or the text of its local id, and the
        // first match wins.
        val found = uncheckedCast<List<Student>>(students).find { it.remoteId == code || it.id.toString() == code }
        // The scanner is already closed; a match opens that student's detail page.
        if (found != null) studentId = found.id else Toast.makeText(context, "Aucun élève ne correspond à ce code", Toast.LENGTH_SHORT).show()
    }
    // The name falls back from a blank display name to schoolName, and to an empty string without
    // an account.
    if (showAi.dashRead<Boolean>()) FinancialAiDialog(
        schoolName = accountState.dashRead<SchoolAccount?>()?.let { it.displayName.ifBlank { it.schoolName } } ?: "",
        financialContext = aiContext.dashRead<String>(), onDismiss = { showAi.dashMs<Boolean>().value = false })
    if (showReport.dashRead<Boolean>()) ClassPaymentReportDialog(viewModel = viewModel, onDismiss = { showReport.dashMs<Boolean>().value = false })
}

/** Scaffold body: section filter, then the page of the selected tab, then the dashboard's dialogs. */
internal fun dashboardScaffoldContent(
    context: Context, openQr: Function0<*>, tab: MutableState<*>, selectedStudentId: MutableState<*>, account: State<*>, students: State<*>,
    payments: State<*>, isFounder: Boolean, expenses: State<*>, subjects: State<*>, displayName: String, currency: String, classFees: State<*>,
    viewModel: SchoolViewModel, userRole: State<*>, schoolName: String, yearText: String, sectionText: String, requests: State<*>,
    allStudents: State<*>, inTrial: Boolean, openReport: Function0<*>, openYear: Function0<*>, year: State<*>, section: State<*>,
    openExpense: Function0<*>, scope: CoroutineScope, trialDays: State<*>, schoolId: State<*>, collected: Long, numberFormat: NumberFormat,
    spent: Long, showYearDialog: MutableState<*>, editGradeFeeTarget: MutableState<*>, editFeeAmountString: MutableState<*>,
    paymentToDelete: MutableState<*>, showExpenseDialog: MutableState<*>, expenseAmount: MutableState<*>, expenseDesc: MutableState<*>,
    expenseCategory: MutableState<*>, expenseError: MutableState<*>, subjectToEdit: MutableState<*>, seedGrade: MutableState<*>,
    commsSelectedClass: MutableState<*>, commsMessageText: MutableState<*>, commsActiveTab: MutableState<*>, showAi: MutableState<*>,
    aiContext: MutableState<*>, showQr: MutableState<*>, showReport: MutableState<*>, feeError: MutableState<*>, subjectName: MutableState<*>,
    subjectCoef: MutableState<*>, subjectMax: MutableState<*>, expenseFilter: MutableState<*>, padding: PaddingValues, composer: Composer, changed: Int
): Any? = dashRun(composer, changed) {
    // The students shown in the lists and figures, while allStudents feeds the section chips and
    // year list.
    val studentList = students.dashRead<List<Student>>()
    // The sentinel and the two fixed sections come first, and distinct keeps their position even
    // when students carry the same names. For example, students in "LE PRIMAIRE" and "COLLÈGE"
    // give [all sections, LA MATERNELLE, LE PRIMAIRE, COLLÈGE].
    val sections = (listOf(DASH_ALL_SECTIONS, "LA MATERNELLE", "LE PRIMAIRE") + allStudents.dashRead<List<Student>>().map { it.section }.filter { it.isNotBlank() }).distinct()
    Column(Modifier.fillMaxSize().padding(padding).background(Color(0xFFF8FAFC))) {
        // One holder is built per composition and invoked for every chip with the item scope and
        // the chip's index.
        val sectionItem = SectionItemContent(sections, viewModel, uncheckedCast(section))
        LazyRow(Modifier.padding(vertical = 8.dp), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(sections.size, key = SectionKey({ it }, sections), contentType = SectionContentType(SectionNullContentType, sections)) {
                sectionItem(this, it, currentComposer, 0)
            }
        }
        // Caption built from the values captured in the holder, so it updates when DashboardScreen
        // rebuilds the holder.
        Text("$displayName · $yearText · $sectionText", fontSize = 11.sp, color = DashGrey, modifier = Modifier.padding(horizontal = 16.dp))
        val listModifier = Modifier.fillMaxSize()
        val listPadding = PaddingValues(16.dp)
        val spacing = Arrangement.spacedBy(10.dp)
        // The tab state arrives as MutableState<*> and is cast back to the MutableIntState that
        // DashboardScreen created.
        when (uncheckedCast<MutableIntState>(tab).intValue) {
            0 -> LazyColumn(listModifier, contentPadding = listPadding, verticalArrangement = spacing) {
                // The header and stats holders receive the State objects, so their figures are
                // computed from the current lists when they draw.
                val header = OverviewHeaderItem(isFounder, openQr, openReport, aiContext, showQr, showReport, showYearDialog,
                    showAi, students, payments, context, openYear, showExpenseDialog, expenseAmount, expenseError, seedGrade, viewModel, scope,
                    classFees, expenses, collected, account, numberFormat, currency, spent, tab, selectedStudentId, paymentToDelete,
                    editGradeFeeTarget, editFeeAmountString, feeError, commsSelectedClass, commsActiveTab)
                item { header(this, currentComposer, 0) }
                val stats = OverviewStatsItem(scope, students, payments, collected, classFees, expenses, numberFormat,
                    currency, spent, aiContext, showAi, showReport, showQr)
                item { stats(this, currentComposer, 0) }
                // One summary row per distinct grade of the shown students, in string order.
                val grades = studentList.map { it.grade }.distinct().sorted()
                val summary = gradeFeeSummaryItem(grades, uncheckedCast(students), uncheckedCast(classFees), uncheckedCast(payments), numberFormat, currency)
                item { DashSectionTitle("Frais de scolarité par classe") }
                items(grades.size, key = uncheckedCast<(Int) -> Any>(GradeFeeSummaryKey({ it }, grades)), contentType = GradeFeeSummaryContentType(GradeFeeSummaryNullContentType, grades)) { summary(this, it) }
                // The five newest payments by date, cancelled ones included.
                val recent = payments.dashRead<List<Payment>>().sortedByDescending { it.date }.take(5)
                val recentItem = RecentPaymentItemContent(recent, uncheckedCast(students), numberFormat, currency)
                item { DashSectionTitle("Paiements récents") }
                // Keyed by payment id, so rows keep their identity when newer payments push older
                // ones down.
                items(recent.size, key = RecentPaymentKey({ (it as Payment).id }, recent), contentType = RecentPaymentContentType(RecentPaymentNullContentType, recent)) { recentItem(this, it) }
            }
            1 -> LazyColumn(listModifier, contentPadding = listPadding, verticalArrangement = spacing) {
                // Pending deletion requests from the view model, shown above the payment list.
                val pending = requests.dashRead<List<DeletionRequest>>()
                // Only the FINANCIER and ADMIN roles manage payments, so they answer the requests of the others.
                if (userRole.dashRead<String>() in listOf("FINANCIER", "ADMIN") && pending.isNotEmpty()) {
                    item { DashSectionTitle("Demandes de suppression (${pending.size})") }
                    // Each request gets a "request-" string key; keys in one LazyColumn must be
                    // unique, and these stay apart from the payment rows' keys.
                    pending.forEach { r ->
                        item(key = "request-${r.id}") {
                            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBEB)), border = BorderStroke(1.dp, Color(0xFFF59E0B))) {
                                // DeletionRequestCard draws inside the Card's ColumnScope.
                                DeletionRequestCard(r, viewModel, context, selectedStudentId, paymentToDelete, tab)(this, currentComposer, 0)
                            }
                        }
                    }
                }
                // All payments of the current filter, newest first, cancelled ones included.
                val list = payments.dashRead<List<Payment>>().sortedByDescending { it.date }
                item { DashSectionTitle("Paiements (${list.size})") }
                // The role and the deletion target are handed to the row holder, which can mark a
                // payment for the confirmation dialog.
                val paymentItem = PaymentItemContent(list, uncheckedCast(students), numberFormat, currency, uncheckedCast(userRole), uncheckedCast(paymentToDelete))
                items(list.size, key = PaymentKey({ it.id }, list), contentType = PaymentContentType(PaymentNullContentType, list)) { i ->
                    // A payment row opens its student's detail; its delete icon keeps its own click.
                    val row = this
                    Box(Modifier.clickable { selectedStudentId.dashMs<Int?>().value = list[i].studentId }) { paymentItem(row, i, currentComposer, 0) }
                }
            }
            2 -> LazyColumn(listModifier, contentPadding = listPadding) {
                // Grades come from both students and fees, so a fee set for a grade with no
                // student still appears and a grade with students but no fee can be given one.
                // Blank grades are dropped, and distinct keeps the grade keys unique.
                val gradeFees = (studentList.map { it.grade } + classFees.dashRead<List<ClassFee>>().map { it.grade }).filter { it.isNotBlank() }.distinct().sorted()
                // Founders get the editable title; the fee dialog's save button is also enabled
                // only for founders.
                item { DashSectionTitle(if (isFounder) "Frais de scolarité par classe" else "Frais de scolarité par classe (lecture seule)") }
                val feeItem = ClassFeeItemContent(gradeFees, uncheckedCast(classFees), isFounder, numberFormat, currency, uncheckedCast(editGradeFeeTarget), uncheckedCast(editFeeAmountString))
                items(gradeFees.size, key = { gradeFees[it] }) { feeItem(this, it) }
            }
            // The add-expense dialog lives inside this tab, so it can only appear while tab 3 is
            // selected.
            3 -> ExpensesTab(uncheckedCast(expenseFilter), viewModel, context, showExpenseDialog, expenseAmount, expenseDesc,
                expenses, numberFormat, currency, expenseCategory, expenseError, seedGrade, section, showYearDialog)(currentComposer, 0)
            4 -> LazyColumn(listModifier, contentPadding = listPadding, verticalArrangement = spacing) {
                // schoolName is passed as the card's email parameter, and a blank value is sent as
                // null. The section is read as it stands when the card composes.
                item { DashSeedSubjectsCard(viewModel, context, scope, section.dashRead(), schoolId.dashRead(), schoolName, seedGrade.dashMs(), isFounder) }
                // Sorted by grade first, then by name within a grade.
                val list = subjects.dashRead<List<Subject>>().sortedWith(compareBy({ it.grade }, { it.name }))
                val subjectItem = SubjectsTabItemContent(list, viewModel, context, uncheckedCast(subjectToEdit))
                items(list.size, key = { list[it].id }) { subjectItem(this, it) }
            }
            else -> LazyColumn(listModifier, contentPadding = listPadding, verticalArrangement = spacing) {
                // The comms holder adds its items straight into this LazyColumn's scope.
                CommsTabList(commsSelectedClass, commsMessageText, commsActiveTab, students, selectedStudentId, tab,
                    currency, payments, classFees, context, numberFormat)(this)
            }
        }
    }
    // The dialogs are composed after the page, so they show on any tab. Years from students,
    // expenses and the current school year are merged, blanks are dropped and duplicates removed,
    // then sorted descending as strings, which works because every value has the same
    // year-dash-year shape. For example, ["2023-2024", "2024-2025"] plus a current "2024-2025"
    // gives ["2024-2025", "2023-2024"].
    DashboardDialogs(isFounder, viewModel, showYearDialog, feeError,
        (allStudents.dashRead<List<Student>>().map { it.schoolYear } + expenses.dashRead<List<Expense>>().map { it.schoolYear } + dashCurrentSchoolYear())
            .filter { it.isNotBlank() }.distinct().sortedDescending(),
        editGradeFeeTarget, editFeeAmountString, paymentToDelete, subjectToEdit, subjectName, subjectCoef, subjectMax)(currentComposer, 0)
}

@Composable
private fun DashSectionTitle(text: String) = Text(text, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = Color(0xFF111827), modifier = Modifier.padding(top = 6.dp))

/**
 * The button is enabled only for founders. The checks run in order, so an "all sections" selection
 * is reported before an empty class or a missing school.
 */
@Composable
private fun DashSeedSubjectsCard(viewModel: SchoolViewModel, context: Context, scope: CoroutineScope, section: String, schoolId: Int?,
                             email: String, grade: MutableState<String>, isFounder: Boolean) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White), border = BorderStroke(1.dp, Color(0xFFE5E7EB))) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Matières par défaut", fontWeight = FontWeight.Bold)
            Text("Section : $section", fontSize = 12.sp, color = DashGrey)
            OutlinedTextField(grade.value, { grade.value = it }, label = { Text("Classe") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Button(enabled = isFounder, onClick = {
                val g = grade.value.trim()
                when {
                    section == DASH_ALL_SECTIONS -> Toast.makeText(context, "Choisissez d'abord une section", Toast.LENGTH_SHORT).show()
                    g.isEmpty() -> Toast.makeText(context, "Saisissez une classe", Toast.LENGTH_SHORT).show()
                    schoolId == null -> Toast.makeText(context, "Aucune école connectée", Toast.LENGTH_SHORT).show()
                    else -> scope.launch(Dispatchers.Main) {
                        // Launched on the main thread, so the field is cleared and the toast shown
                        // after seedDefaultSubjects returns.
                        viewModel.seedDefaultSubjects(dashDefaultSubjects, schoolId, section, g, email.ifBlank { null })
                        grade.value = ""
                        Toast.makeText(context, "Matières ajoutées pour $g", Toast.LENGTH_SHORT).show()
                    }
                }
            }) { Text("Ajouter les matières par défaut") }
        }
    }
}

/** Overview header item: key figures, quick actions (QR, report, year, AI, expense) and the tuition summary column. */
internal fun overviewHeaderContent(
    isFounder: Boolean, openQr: Function0<*>, openReport: Function0<*>, aiContext: MutableState<*>, showQr: MutableState<*>,
    showReport: MutableState<*>, showYearDialog: MutableState<*>, showAi: MutableState<*>, students: State<*>, payments: State<*>, context: Context,
    openYear: Function0<*>, showExpenseDialog: MutableState<*>, expenseAmount: MutableState<*>, expenseError: MutableState<*>,
    seedGrade: MutableState<*>, viewModel: SchoolViewModel, scope: CoroutineScope, classFees: State<*>, expenses: State<*>, collected: Long,
    account: State<*>, numberFormat: NumberFormat, currency: String, spent: Long, tab: MutableState<*>, selectedStudentId: MutableState<*>,
    paymentToDelete: MutableState<*>, editGradeFeeTarget: MutableState<*>, editFeeAmountString: MutableState<*>, feeError: MutableState<*>,
    commsSelectedClass: MutableState<*>, commsActiveTab: MutableState<*>, itemScope: LazyItemScope, composer: Composer, changed: Int
): Any? = dashRun(itemScope, composer, changed) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Greets with an empty name when there is no account.
        Text("Bonjour, ${account.dashRead<SchoolAccount?>()?.displayName ?: ""}", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DashKpiCard("Encaissé", collected, numberFormat, currency, DashGreen, Modifier.weight(1f))
            DashKpiCard("Dépenses", spent, numberFormat, currency, DashRed, Modifier.weight(1f))
            // The balance comes from balance(collected, spent), the same call the top bar uses.
            DashKpiCard("Solde", balance(collected, spent), numberFormat, currency, DashBlue, Modifier.weight(1f))
        }
        // Figures are recomputed from the current students, payments and fees on every draw of
        // this item.
        val (expected, paid, remaining) = dashTuitionFigures(students.dashRead(), payments.dashRead(), classFees.dashRead())
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White), border = BorderStroke(1.dp, Color(0xFFE5E7EB))) {
            // Progress is paid over expected, for example 90 000 of 120 000 gives 0.75. With no
            // expected fees it is 0, which avoids dividing by zero.
            TuitionSummaryColumn(if (expected > 0) paid.toFloat() / expected else 0f, numberFormat, paid, currency, expected, remaining)(this, currentComposer, 0)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The action holder is invoked on click; it receives the State objects so it uses the
            // lists as they are at that moment.
            val ai = AiAnalysisAction(aiContext, scope, showQr, showReport, showYearDialog, collected, spent, currency,
                students, payments, classFees, numberFormat, expenses, showAi)
            DashActionButton("Analyse IA", Icons.Default.AutoAwesome, Modifier.weight(1f)) { ai() }
            DashActionButton("Rapport", Icons.Default.Assessment, Modifier.weight(1f)) { openReport() }
            DashActionButton("Scanner", Icons.Default.QrCodeScanner, Modifier.weight(1f)) { openQr() }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // openYear sets showYearDialog, which dashboardDialogsContent watches.
            OutlinedButton(onClick = { openYear() }, Modifier.weight(1f)) { Text("Année scolaire", fontSize = 12.sp) }
            // Resets the amount and error, switches to the Dépenses tab (index 3) because the
            // dialog only exists there, then opens it. The description and category are reset by
            // the LaunchedEffect in expensesTabContent.
            OutlinedButton(onClick = {
                expenseAmount.dashMs<String>().value = ""; expenseError.dashMs<String?>().value = null
                uncheckedCast<MutableIntState>(tab).intValue = dashTabIcons.keys.indexOf("Dépenses"); showExpenseDialog.dashMs<Boolean>().value = true
            }, Modifier.weight(1f)) { Text("Nouvelle dépense", fontSize = 12.sp) }
        }
    }
}

@Composable
private fun DashKpiCard(label: String, amount: Long, nf: NumberFormat, currency: String, color: Color, modifier: Modifier) {
    Card(modifier, colors = CardDefaults.cardColors(containerColor = Color.White), border = BorderStroke(1.dp, Color(0xFFE5E7EB))) {
        Column(Modifier.padding(10.dp)) {
            Text(label, fontSize = 11.sp, color = DashGrey)
            Text(nf.format(amount), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = color, maxLines = 1)
            Text(currency, fontSize = 10.sp, color = DashGrey)
        }
    }
}

@Composable
private fun DashActionButton(label: String, icon: ImageVector, modifier: Modifier, onClick: () -> Unit) {
    Button(onClick, modifier.height(44.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEFF6FF), contentColor = Color(0xFF1E3A8A)),
        contentPadding = PaddingValues(horizontal = 6.dp)) {
        Icon(icon, null, Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text(label, fontSize = 11.sp, maxLines = 1)
    }
}

/** Overview stats item: counts, spending ratio and the price cards (class fees, highest first). */
internal fun overviewStatsContent(
    scope: CoroutineScope, students: State<*>, payments: State<*>, collected: Long, classFees: State<*>, expenses: State<*>,
    numberFormat: NumberFormat, currency: String, spent: Long, aiContext: MutableState<*>, showAi: MutableState<*>, showReport: MutableState<*>,
    showQr: MutableState<*>, itemScope: LazyItemScope, composer: Composer, changed: Int
): Any? = dashRun(itemScope, composer, changed) {
    // Grades with a zero or negative fee are left out, and each remaining fee becomes a
    // grade-amount pair ordered by DescendingBySecond.
    val prices = classFees.dashRead<List<ClassFee>>().filter { it.feeAmount > 0 }.map { it.grade to it.feeAmount }.sortedWith(DescendingBySecond())
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only non-cancelled payments are counted. The percentage uses integer division, so 45 000
        // spent of 120 000 collected shows 37 %, and it is omitted when nothing is collected.
        Text("${students.dashRead<List<Student>>().size} élèves · ${payments.dashRead<List<Payment>>().count { !it.isCancelled }} paiements · " +
            "${expenses.dashRead<List<Expense>>().size} dépenses" + if (collected > 0) " · ${(spent * 100 / collected)} % dépensés" else "",
            fontSize = 12.sp, color = DashGrey)
        if (prices.isNotEmpty()) {
            DashSectionTitle("Tarifs par classe")
            val priceItem = ClassPriceItemContent(prices, numberFormat, currency)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each price card is keyed by its grade, the first element of the pair.
                items(prices.size, key = uncheckedCast<(Int) -> Any>(ClassPriceKey({ (it as Pair<*, *>).first }, prices)),
                    contentType = ClassPriceContentType(ClassPriceNullContentType, prices)) { priceItem(this, it) }
            }
        }
    }
}

/** AI button: builds the financial context off the main thread, closes the other dialogs and opens the AI dialog. */
internal fun openAiAnalysis(
    aiContext: MutableState<*>, scope: CoroutineScope, showQr: MutableState<*>, showReport: MutableState<*>, showYearDialog: MutableState<*>,
    collected: Long, spent: Long, currency: String, students: State<*>, payments: State<*>, classFees: State<*>, numberFormat: NumberFormat,
    expenses: State<*>, showAi: MutableState<*>
): Any? {
    // Closes the other dialogs first, so the AI dialog does not open on top of them.
    listOf(showQr, showReport, showYearDialog).forEach { it.dashMs<Boolean>().value = false }
    // The lists are read on the calling thread before launching, so the background work uses a
    // fixed snapshot.
    val studentList = students.dashRead<List<Student>>(); val paymentList = payments.dashRead<List<Payment>>()
    val fees = classFees.dashRead<List<ClassFee>>(); val expenseList = expenses.dashRead<List<Expense>>()
    // Returns the launched Job as the action's result.
    return scope.launch(Dispatchers.Main) {
        // The text is built on the Default dispatcher, and the code then continues on Main to
        // write the states.
        val text = withContext(Dispatchers.Default) {
            val (expected, paid, remaining) = dashTuitionFigures(studentList, paymentList, fees)
            fun money(v: Long) = "${numberFormat.format(v)} $currency"
            // Expenses are grouped by the part of the reason before " - ", or the whole reason
            // when there is none. For example, "Salaires - A" 200 and "Salaires - B" 200 plus
            // "Loyer" 150 give Salaires 400 and Loyer 150, and the top three are kept.
            val topExpenses = expenseList.groupBy { it.reason.substringBefore(" - ") }.map { (k, v) -> k to v.sumOf { it.amount } }
                .sortedWith(DescendingBySecond()).take(3)
            buildString {
                appendLine("Total encaissé : ${money(collected)}")
                appendLine("Total des dépenses : ${money(spent)}")
                appendLine("Solde : ${money(balance(collected, spent))}")
                appendLine("Élèves : ${studentList.size}")
                appendLine("Frais de scolarité attendus : ${money(expected)}, payés : ${money(paid)}, reste à percevoir : ${money(remaining)}")
                appendLine("Paiements annulés : ${paymentList.count { it.isCancelled }}")
                // The last line uses append, so the text ends without a trailing newline.
                if (topExpenses.isNotEmpty()) append("Principales dépenses : " + topExpenses.joinToString { "${it.first} (${money(it.second)})" })
            }
        }
        // The context is set before the flag, so the dialog opens with the new text.
        aiContext.dashMs<String>().value = text
        showAi.dashMs<Boolean>().value = true
    }
}

/** Tuition summary column: progress and collected / expected / remaining. */
internal fun tuitionSummaryContent(progress: Float, numberFormat: NumberFormat, paid: Long, currency: String, expected: Long, remaining: Long,
                                  columnScope: ColumnScope, composer: Composer, changed: Int): Any? = dashRun(columnScope, composer, changed) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Recouvrement des frais", fontWeight = FontWeight.Bold)
            // The label uses the raw progress, so paying more than expected can show, for example,
            // 125 %, while the bar below is capped at full.
            Text("${(progress * 100).roundToInt()} %", fontWeight = FontWeight.Bold, color = DashBlue)
        }
        LinearProgressIndicator(progress = ProgressValue(progress.coerceIn(0f, 1f)), modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)), color = DashGreen)
        DashAmountLine("Encaissé", paid, numberFormat, currency, DashGreen)
        DashAmountLine("Attendu", expected, numberFormat, currency, Color(0xFF111827))
        DashAmountLine("Reste à percevoir", remaining, numberFormat, currency, DashRed)
    }
}

@Composable
private fun DashAmountLine(label: String, amount: Long, nf: NumberFormat, currency: String, color: Color) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = 12.sp, color = DashGrey)
        Text("${nf.format(amount)} $currency", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = color)
    }
}

/** One pending deletion request, answered by the financier or the administrator. */
internal fun deletionRequestContent(
    request: DeletionRequest, viewModel: SchoolViewModel, context: Context, selectedStudentId: MutableState<*>, paymentToDelete: MutableState<*>,
    tab: MutableState<*>, columnScope: ColumnScope, composer: Composer, changed: Int
): Any? = dashRun(columnScope, composer, changed) {
    // Remembered per card, so formatting does not build a new formatter on every recomposition.
    val nf = remember { NumberFormat.getInstance(Locale.FRANCE) }
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Tapping the name opens the local student whose remoteId matches the request; with no
        // match the id is set to null and nothing opens.
        Text(request.studentName, fontWeight = FontWeight.Bold, modifier = Modifier.clickable {
            selectedStudentId.dashMs<Int?>().value = viewModel.allStudents.value.firstOrNull { it.remoteId == request.studentRemoteId }?.id
        })
        Text("${nf.format(request.amount)} ${viewModel.currency.value} · ${request.paymentReason}", fontSize = 13.sp)
        Text("Demandé par ${request.requestedBy} le ${dashDateFormat.format(Date(request.requestedAt))}", fontSize = 11.sp, color = DashGrey)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Clears any payment waiting in the confirmation dialog before approving, then
            // approves through the view model.
            Button(onClick = {
                paymentToDelete.dashMs<Payment?>().value = null
                viewModel.approveDeletionRequest(request)
                Toast.makeText(context, "Suppression approuvée", Toast.LENGTH_SHORT).show()
            }, colors = ButtonDefaults.buttonColors(containerColor = DashRed)) { Text("Approuver") }
            OutlinedButton(onClick = {
                viewModel.rejectDeletionRequest(request)
                Toast.makeText(context, "Demande refusée", Toast.LENGTH_SHORT).show()
            }) { Text("Refuser") }
        }
    }
}

/** Expenses page: category filter chips (the int state), total, list, and the add dialog that refuses a bad amount. */
internal fun expensesTabContent(
    categoryFilter: MutableIntState, viewModel: SchoolViewModel, context: Context, showDialog: MutableState<*>, amount: MutableState<*>,
    desc: MutableState<*>, expenses: State<*>, numberFormat: NumberFormat, currency: String, category: MutableState<*>, error: MutableState<*>,
    seedGrade: MutableState<*>, section: State<*>, showYearDialog: MutableState<*>, composer: Composer, changed: Int
): Any? = dashRun(composer, changed) {
    // Index 0 is "Toutes" and shows everything; index i > 0 is category i - 1.
    val filters = listOf("Toutes") + dashExpenseCategories
    // An index outside the list falls back to "Toutes" instead of throwing.
    val selected = filters.getOrElse(categoryFilter.intValue) { "Toutes" }
    // An expense matches when the part of its reason before " - " equals the chosen category, for
    // example "Loyer - A" under "Loyer". The list is sorted newest first.
    val list = expenses.dashRead<List<Expense>>().filter { selected == "Toutes" || it.reason.substringBefore(" - ") == selected }.sortedByDescending { it.date }
    // Delegates over the shared states, so the overview's "Nouvelle dépense" button and this tab
    // drive the same dialog.
    var open by showDialog.dashMs<Boolean>()
    var amountText by amount.dashMs<String>()
    var descText by desc.dashMs<String>()
    var cat by category.dashMs<String>()
    var err by error.dashMs<String?>()
    // Each opening, from this tab or the overview, starts with an empty description and the first category
    LaunchedEffect(open) { if (open) { descText = ""; cat = dashExpenseCategories.first() } }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Dépenses", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.weight(1f))
            // Clears the amount and error before opening; the description and category are reset
            // by the effect above.
            Button(onClick = { amountText = ""; err = null; open = true }) { Text("Ajouter une dépense") }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(filters.size) { i -> FilterChip(selected = categoryFilter.intValue == i, onClick = { categoryFilter.intValue = i }, label = { Text(filters[i]) }) }
        }
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2))) {
            // The total and count cover only the filtered expenses.
            Text("Total : ${numberFormat.format(list.sumOf { it.amount })} $currency (${list.size})", fontWeight = FontWeight.Bold, color = DashRed, modifier = Modifier.padding(12.dp))
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keyed by expense id, so rows keep their identity when the filter changes.
            items(list.size, key = { list[it].id }) { i ->
                val e = list[i]
                Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).padding(12.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text(e.reason, fontWeight = FontWeight.Medium, fontSize = 13.sp)
                        Text("${dashDateFormat.format(Date(e.date))} · ${e.section} · ${e.schoolYear}", fontSize = 11.sp, color = DashGrey)
                    }
                    Text("${numberFormat.format(e.amount)} $currency", color = DashRed, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                }
            }
        }
    }
    // On save, spaces are removed before parsing, so "15 000" becomes 15000. A text with a comma,
    // a decimal part, zero or a negative value is refused with the error text.
    if (open) AlertDialog(
        onDismissRequest = { open = false },
        title = { Text("Nouvelle dépense") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(dashExpenseCategories.size) { i -> val c = dashExpenseCategories[i]; FilterChip(selected = cat == c, onClick = { cat = c }, label = { Text(c) }) }
                }
                // Typing clears the error, which also turns off the field's error colour.
                OutlinedTextField(amountText, { amountText = it; err = null }, label = { Text("Montant ($currency)") }, singleLine = true, isError = err != null)
                OutlinedTextField(descText, { descText = it }, label = { Text("Description") }, singleLine = true)
                err?.let { Text(it, color = DashRed, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            Button(onClick = {
                val value = amountText.trim().replace(" ", "").toLongOrNull()
                if (value == null || value <= 0) err = "Veuillez saisir un montant valide"
                else {
                    // The "all years" sentinel is never stored; the current school year is used
                    // instead.
                    val y = viewModel.selectedSchoolYear.value.takeIf { it != DASH_ALL_YEARS } ?: dashCurrentSchoolYear()
                    // The trimmed description, chosen category, parsed amount and current section
                    // are sent; the dialog then closes and a toast confirms.
                    viewModel.addExpense(descText.trim(), cat, value, section.dashRead(), y)
                    open = false
                    Toast.makeText(context, "Dépense ajoutée", Toast.LENGTH_SHORT).show()
                }
            }) { Text("Enregistrer") }
        },
        dismissButton = { TextButton(onClick = { open = false }) { Text("Annuler") } }
    )
}

/** Dialogs: school year, class fee edit, payment deletion confirmation, subject edit. */
internal fun dashboardDialogsContent(
    isFounder: Boolean, viewModel: SchoolViewModel, showYearDialog: MutableState<*>, feeError: MutableState<*>, schoolYears: List<*>,
    editGradeFeeTarget: MutableState<*>, editFeeAmountString: MutableState<*>, paymentToDelete: MutableState<*>, subjectToEdit: MutableState<*>,
    subjectName: MutableState<*>, subjectCoef: MutableState<*>, subjectMax: MutableState<*>, composer: Composer, changed: Int
): Any? = dashRun(composer, changed) {
    val context = LocalContext.current
    // Years arrive as List<*> from the holder and are turned into strings for keys and labels.
    val years = schoolYears.map { it.toString() }
    if (showYearDialog.dashRead<Boolean>()) {
        // The row holder gets the collected selected year, so the current choice can be marked,
        // plus the dialog flag so a choice can close it.
        val yearItem = schoolYearRowItem(years, viewModel, viewModel.selectedSchoolYear.collectAsState(), uncheckedCast(showYearDialog))
        // The confirm button selects the "all years" sentinel through SchoolYearSelectAction.
        AlertDialog(onDismissRequest = { showYearDialog.dashMs<Boolean>().value = false }, title = { Text("Année scolaire") },
            text = {
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    items(years.size, key = uncheckedCast<(Int) -> Any>(SchoolYearKey({ it }, years)), contentType = SchoolYearContentType(SchoolYearNullContentType, years)) { yearItem(this, it) }
                }
            },
            confirmButton = { TextButton(onClick = SchoolYearSelectAction(viewModel, DASH_ALL_YEARS, uncheckedCast(showYearDialog))) { Text(DASH_ALL_YEARS) } })
    }
    var grade by editGradeFeeTarget.dashMs<String?>()
    var feeText by editFeeAmountString.dashMs<String>()
    var err by feeError.dashMs<String?>()
    // Unlike expenses, a fee of 0 is accepted and only a negative value or unparsable text is
    // refused. Saving is enabled only for founders and closes the dialog by clearing the grade.
    grade?.let { g ->
        AlertDialog(onDismissRequest = { grade = null; err = null }, title = { Text("Frais de scolarité : $g") },
            text = {
                Column {
                    // Typing clears the error message.
                    OutlinedTextField(feeText, { feeText = it; err = null }, label = { Text("Montant annuel") }, singleLine = true, isError = err != null)
                    err?.let { Text(it, color = DashRed, fontSize = 12.sp) }
                }
            },
            confirmButton = {
                Button(enabled = isFounder, onClick = {
                    val value = feeText.trim().replace(" ", "").toLongOrNull()
                    if (value == null || value < 0) err = "Veuillez saisir un montant valide"
                    else { viewModel.saveClassFee(g, value); grade = null; Toast.makeText(context, "Frais enregistrés pour $g", Toast.LENGTH_SHORT).show() }
                }) { Text("Enregistrer") }
            },
            dismissButton = { TextButton(onClick = { grade = null; err = null }) { Text("Annuler") } })
    }
    var payment by paymentToDelete.dashMs<Payment?>()
    payment?.let { p ->
        val canManage = viewModel.userRole.value == "FINANCIER" || viewModel.userRole.value == "ADMIN"
        // The name is looked up among all students, with "Inconnu" when none matches; the request
        // uses this same name.
        val student = viewModel.allStudents.value.find { it.id == p.studentId }
        val name = student?.let { "${it.firstName} ${it.lastName}" } ?: "Inconnu"
        // Both the delete and the request path clear the payment afterwards, so the dialog closes
        // either way.
        AlertDialog(onDismissRequest = { payment = null },
            title = { Text(if (canManage) "Supprimer ce paiement ?" else "Demander la suppression ?") },
            text = { Text("$name · ${NumberFormat.getInstance(Locale.FRANCE).format(p.amount)} ${viewModel.currency.value} · ${p.reason}") },
            confirmButton = {
                Button(onClick = {
                    if (canManage) { viewModel.deletePayment(p); Toast.makeText(context, "Paiement supprimé", Toast.LENGTH_SHORT).show() }
                    else { viewModel.requestPaymentDeletion(p, name); Toast.makeText(context, "Demande de suppression envoyée", Toast.LENGTH_SHORT).show() }
                    payment = null
                }, colors = ButtonDefaults.buttonColors(containerColor = DashRed)) { Text(if (canManage) "Supprimer" else "Envoyer la demande") }
            },
            dismissButton = { TextButton(onClick = { payment = null }) { Text("Annuler") } })
    }
    var subject by subjectToEdit.dashMs<Subject?>()
    var sName by subjectName.dashMs<String>()
    var sCoef by subjectCoef.dashMs<String>()
    var sMax by subjectMax.dashMs<String>()
    // LaunchedEffect is keyed on the subject id, so the fields are filled once per opened subject
    // and the user's edits are not overwritten on recomposition. On save, the coefficient must be
    // a positive whole number and the maximum a positive number, where a comma is read as a
    // decimal point ("12,5" gives 12.5). A blank name is refused.
    subject?.let { s ->
        LaunchedEffect(s.id) { sName = s.name; sCoef = s.coefficient.toString(); sMax = s.maxScore.toString() }
        AlertDialog(onDismissRequest = { subject = null }, title = { Text("Modifier la matière") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(sName, { sName = it }, label = { Text("Nom") }, singleLine = true)
                    OutlinedTextField(sCoef, { sCoef = it }, label = { Text("Coefficient") }, singleLine = true)
                    OutlinedTextField(sMax, { sMax = it }, label = { Text("Note maximale") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    val coef = sCoef.trim().toIntOrNull(); val max = sMax.trim().replace(',', '.').toFloatOrNull()
                    if (sName.isBlank() || coef == null || coef <= 0 || max == null || max <= 0f) Toast.makeText(context, "Valeurs invalides", Toast.LENGTH_SHORT).show()
                    else { viewModel.updateSubject(s.copy(name = sName.trim(), coefficient = coef, maxScore = max)); subject = null; Toast.makeText(context, "Matière modifiée", Toast.LENGTH_SHORT).show() }
                }) { Text("Enregistrer") }
            },
            dismissButton = { TextButton(onClick = { subject = null }) { Text("Annuler") } })
    }
}

/** Comms tab: templates, or the editor with class chips and one WhatsApp card per student. */
internal fun commsTabContent(
    commsSelectedClass: MutableState<*>, commsMessageText: MutableState<*>, commsActiveTab: MutableState<*>, students: State<*>,
    selectedStudentId: MutableState<*>, tab: MutableState<*>, currency: String, payments: State<*>, classFees: State<*>, context: Context,
    numberFormat: NumberFormat, listScope: LazyListScope
): Any? = with(listScope) {
    // Read here, so switching between templates and editor rebuilds this list.
    val active = commsActiveTab.dashRead<Int>()
    item {
        TabRow(selectedTabIndex = active, containerColor = Color.White) {
            listOf("Modèles", "Envoyer").forEachIndexed { i, t -> Tab(active == i, onClick = { commsActiveTab.dashMs<Int>().value = i }, text = { Text(t) }) }
        }
    }
    // In template mode only the tab row and the template cards are added, and the return ends the
    // function early.
    if (active == 0) {
        // Choosing a template goes through onMessageTemplateClick, which fills the editor and
        // switches to tab 1.
        val templateItem = MessageTemplateItemContent(dashMessageTemplates, context, commsMessageText, commsActiveTab)
        items(dashMessageTemplates.size, key = uncheckedCast<(Int) -> Any>(MessageTemplateKey({ (it as Triple<*, *, *>).first }, dashMessageTemplates)),
            contentType = MessageTemplateContentType(MessageTemplateNullContentType, dashMessageTemplates)) { templateItem(this, it) }
        return@with Unit
    }
    val all = students.dashRead<List<Student>>()
    // Class chips come from the shown students' non-blank grades, in string order.
    val classes = all.map { it.grade }.filter { it.isNotBlank() }.distinct().sorted()
    // A null class means every student is shown.
    val selected = commsSelectedClass.dashRead<String?>()
    item {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The editor writes straight into the shared message state, which every student card
            // reads.
            OutlinedTextField(commsMessageText.dashRead<String>(), { commsMessageText.dashMs<String>().value = it }, label = { Text("Message") },
                modifier = Modifier.fillMaxWidth(), minLines = 3)
            Text("Variables : {nom}, {classe}, {solde}", fontSize = 11.sp, color = DashGrey)
        }
    }
    item {
        // Each chip toggles the filter through SelectClassOnClick.
        val chip = ClassChipItemContent(classes, commsSelectedClass.dashMs())
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(classes.size, key = ClassChipKey({ it }, classes), contentType = ClassChipContentType(ClassChipNullContentType, classes)) { chip(this, it) }
        }
    }
    // Students are filtered by the selected class and sorted by last name.
    val shown = all.filter { selected == null || it.grade == selected }.sortedBy { it.lastName }
    // Each card gets the payments and fees, so its balance and personalised message follow the
    // current data.
    val studentItem = StudentItemContent(shown, currency, uncheckedCast(payments), uncheckedCast(classFees), commsMessageText.dashMs(), context, numberFormat)
    items(shown.size, key = { shown[it].id }) { studentItem(this, it) }
}

@Composable
fun ClassPriceCardContent(label: String, numberFormat: NumberFormat, amount: Long, currency: String) {
    Column(Modifier.padding(12.dp)) {
        Text(label, fontSize = 12.sp, color = DashGrey, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${numberFormat.format(amount)} $currency", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = DashBlue)
    }
}

/**
 * Small accessors that return the current value of the given state, or set the payment to delete,
 * for code that holds the states.
 */
internal fun dashboardScreenClassFees(classFeesDelegate: State<List<ClassFee>>): List<ClassFee> = classFeesDelegate.value
internal fun dashboardScreenStudentList(studentsDelegate: State<List<Student>>): List<Student> = studentsDelegate.value
internal fun dashboardScreenPaymentListStudents(studentsDelegate: State<List<Student>>): List<Student> = studentsDelegate.value
internal fun dashboardScreenSelectedSection(selectedSectionDelegate: State<String>): String = selectedSectionDelegate.value
internal fun dashboardScreenUserRole(userRoleDelegate: State<String>): String = userRoleDelegate.value
internal fun dashboardScreenMarkPaymentForDeletion(paymentToDelete: MutableState<Payment?>, payment: Payment) { paymentToDelete.value = payment }

/**
 * The lambda pre-fills the text with the current fee, or leaves it empty when the fee is 0 or
 * less, then sets the grade last, so the dialog opens with its text already in place.
 */
internal fun dashboardScreenGradeFeeEdit(grade: String, feeAmount: Long, editGradeFeeTarget: MutableState<String?>, editFeeAmountString: MutableState<String>): () -> Unit = {
    editFeeAmountString.value = if (feeAmount > 0) feeAmount.toString() else ""
    editGradeFeeTarget.value = grade
}

@Composable
internal fun dashboardScreenFeeButtonLabel() {
    Icon(Icons.Default.Edit, null, Modifier.size(14.dp)); Spacer(Modifier.width(4.dp)); Text("Modifier", fontSize = 12.sp)
}

/**
 * The second line joins only the parts present: a blank grade or section is skipped, so a student
 * without a grade shows "section · date".
 */
internal fun dashboardScreenPaymentCardContent(studentName: String, student: Student?, studentGrade: String, payment: Payment,
                                               numberFormat: NumberFormat, currency: String): @Composable () -> Unit = {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(studentName, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            Text(listOfNotNull(studentGrade.ifBlank { null }, student?.section?.ifBlank { null }, dashDateFormat.format(Date(payment.date))).joinToString(" · "), fontSize = 11.sp, color = DashGrey)
            Text(payment.reason, fontSize = 12.sp)
        }
        // Cancelled payments keep their amount but are shown in grey.
        Text("${numberFormat.format(payment.amount)} $currency", fontWeight = FontWeight.Bold, color = if (payment.isCancelled) DashGrey else DashGreen)
    }
}

@Composable
fun PaymentCardContent(studentName: String, payment: Payment, student: Student?, numberFormat: NumberFormat, currency: String,
                       userRole: String, onDeleteClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(studentName, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            Text("${student?.grade ?: ""} · ${payment.reason} · ${payment.paymentMethod}", fontSize = 12.sp, color = DashGrey)
            Text(dashDateFormat.format(Date(payment.date)), fontSize = 11.sp, color = DashGrey)
            // A cancellation reason, when present, is appended after a colon.
            if (payment.isCancelled) Text("Annulé" + (payment.cancellationReason?.let { " : $it" } ?: ""), fontSize = 11.sp, color = DashRed)
        }
        Text("${numberFormat.format(payment.amount)} $currency", fontWeight = FontWeight.Bold, color = if (payment.isCancelled) DashGrey else DashGreen)
        // Only payments that are not cancelled offer the delete icon.
        if (!payment.isCancelled) {
            IconButton(onClick = onDeleteClick) { Icon(Icons.Default.Delete, "Supprimer le paiement", tint = DashRed) }
        }
    }
}

/**
 * The percentage label is not capped, while the bar is limited to the 0 to 1 range.
 */
@Composable
fun FeeSummaryContent(progress: Float, grade: String, gradeEnrollmentCount: Int, numberFormat: NumberFormat, feeAmount: Long, currency: String,
                      totalFeesForGrade: Long, grandTotalPaidForGrade: Long, remainingDebt: Long) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(grade, fontWeight = FontWeight.Bold)
            Text("$gradeEnrollmentCount élève(s) · ${numberFormat.format(feeAmount)} $currency", fontSize = 12.sp, color = DashGrey)
        }
        LinearProgressIndicator(progress = ProgressValue(progress.coerceIn(0f, 1f)), modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)), color = DashGreen)
        DashAmountLine("Attendu", totalFeesForGrade, numberFormat, currency, Color(0xFF111827))
        DashAmountLine("Payé (${(progress * 100).roundToInt()} %)", grandTotalPaidForGrade, numberFormat, currency, DashGreen)
        DashAmountLine("Reste", remainingDebt, numberFormat, currency, DashRed)
    }
}

/**
 * Editing sets the shared subjectToEdit, which opens the dialog in dashboardDialogsContent.
 * Deleting calls the view model at once, with no confirmation.
 */
@Composable
fun SubjectCardContent(subject: Subject, viewModel: SchoolViewModel, context: Context, subjectToEdit: MutableState<Subject?>) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(subject.name, fontWeight = FontWeight.Bold)
            // The maximum score is rounded for display, so 12.5 shows as 13.
            Text("${subject.grade} · ${subject.section} · coef. ${subject.coefficient} · sur ${subject.maxScore.roundToInt()}", fontSize = 12.sp, color = DashGrey)
        }
        IconButton(onClick = { subjectToEdit.value = subject }) { Icon(Icons.Default.Edit, "Modifier ${subject.name}", tint = DashBlue) }
        IconButton(onClick = {
            viewModel.deleteSubject(subject)
            Toast.makeText(context, "Matière supprimée", Toast.LENGTH_SHORT).show()
        }) { Icon(Icons.Default.Delete, "Supprimer ${subject.name}", tint = DashRed) }
    }
}

@Composable
fun MessageTemplateCardContent(colors: Pair<Color, Color>, title: String, message: String) {
    Column(Modifier.padding(12.dp)) {
        Text(title, fontWeight = FontWeight.Bold, color = colors.second)
        Text(message, fontSize = 12.sp, color = Color(0xFF374151), maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Copies the template body into the editor and switches the comms tab to the editor.
 */
fun onMessageTemplateClick(message: String, context: Context, commsMessageText: MutableState<*>, commsActiveTab: MutableState<*>) {
    commsMessageText.dashMs<String>().value = message
    commsActiveTab.dashMs<Int>().value = 1
    Toast.makeText(context, "Modèle sélectionné", Toast.LENGTH_SHORT).show()
}

/**
 * Tapping the selected class again clears the filter back to all students; tapping another class
 * selects it.
 */
class SelectClassOnClick(private val cls: String, private val commsSelectedClass: MutableState<String?>) : () -> Unit {
    override fun invoke() { commsSelectedClass.value = if (commsSelectedClass.value == cls) null else cls }
}

fun ChipLabelText(cls: String): @Composable () -> Unit = { Text(cls) }

/**
 * Every occurrence of each placeholder is replaced. For example, "{nom} ({classe})" for a student
 * in CM1 reads "first last (CM1)", and {solde} becomes the balance formatted in French style
 * followed by the currency.
 */
fun getPersonalizedMessage(rawMessage: String, student: Student, balance: Long, currency: String): String =
    rawMessage.replace("{nom}", "${student.firstName} ${student.lastName}").replace("{classe}", student.grade)
        .replace("{solde}", "${NumberFormat.getInstance(Locale.FRANCE).format(balance)} $currency")

@Composable
fun StudentSummaryCardContent(parentNum: String, personalizedMessage: String, context: Context, student: Student, numberFormat: NumberFormat,
                              balance: Long, currency: String) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("${student.firstName} ${student.lastName}", fontWeight = FontWeight.Bold)
                // Shows a placeholder text when the parent number is blank.
                Text("${student.grade} · ${parentNum.ifBlank { "Aucun numéro" }}", fontSize = 12.sp, color = DashGrey)
                // A balance of 0 or less shows as up to date in green.
                Text(if (balance > 0) "Reste à payer : ${numberFormat.format(balance)} $currency" else "À jour", fontSize = 12.sp, color = if (balance > 0) DashRed else DashGreen)
            }
            // Only digits are kept, so plus signs, spaces and dashes are dropped. A number with no
            // digits gives a toast instead of a link.
            Button(onClick = {
                val phone = parentNum.filter { it.isDigit() }
                if (phone.isEmpty()) Toast.makeText(context, "Aucun numéro WhatsApp pour ce parent", Toast.LENGTH_SHORT).show()
                else try {
                    // The message is URL-encoded, so spaces, accents and line breaks survive in
                    // the link opened in WhatsApp.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$phone&text=${Uri.encode(personalizedMessage)}")))
                } catch (e: Exception) {
                    // Reached when, for example, no app can open the link; the failure becomes a
                    // toast instead of a crash.
                    Toast.makeText(context, "Impossible d'ouvrir WhatsApp", Toast.LENGTH_SHORT).show()
                }
            }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366))) { Text("WhatsApp", fontSize = 12.sp) }
        }
        // Preview of the personalised message, cut to two lines.
        Text(personalizedMessage, fontSize = 11.sp, color = DashGrey, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

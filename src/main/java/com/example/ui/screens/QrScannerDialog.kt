/*
 * Lets the user pick a student by scanning a card's QR code or by tapping a row. QrScannerDialog
 * keeps the dialog's state in remembered holders, sorts the students, narrows them by the last
 * scanned text, and runs QrScannerDialogContent inside a Dialog. qrScannerDialogBody draws the
 * camera preview, the status lines and the list, and sends each decoded code through
 * processScannedContent, which stores the text and the matched student. A LaunchedEffect keyed on
 * the match then hides the dialog and reports the student.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.camera.QrCameraStandIn
import com.example.data.models.Student
import java.util.Locale

/**
 * Finds a student by the code printed on the card: scanned with the camera, or picked from the list.
 * onResult gets the matched student's remoteId (its local id as text when it has none).
 */
@Composable
fun QrScannerDialog(students: List<Student>, onDismiss: () -> Unit, onResult: (String) -> Unit) {
    // Once set false, it stays false while this composable keeps its slot, so the dialog does not
    // reappear.
    val showDialog = remember { mutableStateOf(true) }
    val scannedResultText = remember { mutableStateOf("") }
    val matchedStudent = remember { mutableStateOf<Student?>(null) }
    val cameraReady = remember { mutableStateOf(false) }
    // Starts true so the first decoded code is handled. It drops to false while a code is
    // processed and stays false after a match.
    val isScanning = remember { mutableStateOf(true) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read once per composition and passed down as a plain string.
    val scannedText = scannedResultText.value
    val studentList = remember(students) {
        // Sorted by last name, then first name, ignoring case. The sort runs again only when
        // students changes.
        students.sortedWith(compareBy({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }
    // After a scan that matched nobody, the list narrows to the students whose code or name holds the text.
    val filteredStudents = remember(studentList, scannedText) {
        // For example, a scan of "ab12c" gives the query "AB12C", which keeps a student whose
        // remoteId is "ab12cxyz", since that student's short code is "AB12C".
        val query = scannedText.uppercase(Locale.ROOT)
        // A blank query shows everyone, and a query that matches nobody falls back to the full
        // list through ifEmpty, so the list is empty only when there are no students.
        if (query.isBlank()) studentList
        else studentList.filter { qrShortCode(it).contains(query) || "${it.firstName} ${it.lastName}".uppercase(Locale.ROOT).contains(query) }
            .ifEmpty { studentList }
    }
    // Returns before building the Dialog once showDialog is false, so closing or a match removes
    // it on the next recomposition.
    if (!showDialog.value) return
    val content = QrScannerDialogContent(
        students, filteredStudents, onDismiss, showDialog, onResult, scannedText, scannedResultText,
        studentList, matchedStudent, lifecycleOwner, cameraReady, isScanning
    )
    // A back press or an outside tap hides the dialog and then calls onDismiss. The content runs
    // with the current composer and a changed mask of 0.
    Dialog(onDismissRequest = { showDialog.value = false; onDismiss() }) { content(currentComposer, 0) }
}

/** Dialog body: camera preview, scan status, then the students list; a match closes the dialog and leads to the student. */
fun qrScannerDialogBody(
    students: List<Student>,
    filteredStudents: List<Student>,
    onDismiss: () -> Unit,
    showDialog: MutableState<Boolean>,
    onResult: (String) -> Unit,
    scannedText: String,
    scannedResultText: MutableState<String>,
    studentList: List<Student>,
    matchedStudent: MutableState<Student?>,
    lifecycleOwner: LifecycleOwner,
    cameraReady: MutableState<Boolean>,
    isScanning: MutableState<Boolean>,
    composer: Composer?,
    changed: Int
) {
    // Built as a lambda and then run directly with the given composer, so it composes in the
    // caller's composition.
    val body: @Composable () -> Unit = {
        val matched = matchedStudent.value
        LaunchedEffect(matched) {
            if (matched != null) {
                showDialog.value = false
                // Keyed on matched, so the effect runs once for each new match. It hides the
                // dialog before reporting. For example, a blank remoteId with id 42 reports "42".
                onResult(matched.remoteId.ifBlank { matched.id.toString() })
            }
        }
        Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Scanner la carte d'un élève", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // onReady sets cameraReady, which replaces the start-up status message.
                QrCameraStandIn.Preview(
                    lifecycleOwner = lifecycleOwner,
                    onReady = { cameraReady.value = true },
                    onDecoded = { decoded ->
                        // Decoding pauses while a code is handled and resumes only when it matched nobody.
                        if (isScanning.value) {
                            // The flag is cleared before matching, so any decode that arrives
                            // while it is false is dropped.
                            isScanning.value = false
                            processScannedContent(students, scannedResultText, matchedStudent, decoded)
                            isScanning.value = matchedStudent.value == null
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(12.dp))
                )
                Text(
                    when {
                        // The camera check comes first, so the start-up message shows until
                        // onReady fires, even while isScanning is true.
                        !cameraReady.value -> "Démarrage de la caméra…"
                        isScanning.value -> "Placez le code QR de la carte dans le cadre"
                        else -> "Code lu"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Shown only after a scan that found no one. A successful scan also sets
                // scannedText, but matched is then non-null.
                if (scannedText.isNotBlank() && matched == null) {
                    Text(
                        "Aucun élève ne correspond au code « $scannedText »",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // The narrowed count shows only when filtering removed someone. Equal sizes mean
                // either no query or no close match, because of the ifEmpty fallback.
                Text(
                    if (filteredStudents.size < studentList.size) "Élèves proches de ce code (${filteredStudents.size})"
                    else "Ou choisissez un élève (${studentList.size})",
                    style = MaterialTheme.typography.titleSmall
                )
                // Shown when there are no students at all, in which case the list below is empty
                // too.
                if (studentList.isEmpty()) {
                    Text("Aucun élève enregistré", style = MaterialTheme.typography.bodySmall)
                }
                val itemContent = QrScannerDialogItemContent(filteredStudents, students, scannedResultText, matchedStudent)
                // weight with fill = false lets the list shrink to its content while taking at
                // most the space left, so the close button stays in view.
                LazyColumn(Modifier.fillMaxWidth().weight(1f, fill = false)) {
                    // The key lambda uses student.id, so ids must be unique within
                    // filteredStudents. Every row gets a null content type.
                    items(
                        count = filteredStudents.size,
                        key = QrScannerDialogItemKey({ student -> student.id }, filteredStudents),
                        contentType = QrScannerDialogItemContentType(QrScannerDialogItemNullContentType, filteredStudents)
                    ) { index -> itemContent(this, index) }
                }
                TextButton(
                    onClick = { showDialog.value = false; onDismiss() },
                    modifier = Modifier.align(Alignment.End)
                ) { Text("Fermer") }
            }
        }
    }
    // requireNotNull throws if composer is null. The body receives the composer and the caller's
    // changed mask unchanged.
    uncheckedCast<Function2<Composer, Int, Any?>>(body).invoke(requireNotNull(composer), changed)
}

/**
 * Matches a scanned text (or a row's code) to a student: the card's short code (the first five characters of
 * remoteId upper-cased, or the local id), the whole remoteId, the local id, or a text that holds a code or remoteId.
 */
internal fun processScannedContent(
    students: List<Student>,
    scannedResultText: MutableState<String>,
    matchedStudent: MutableState<Student?>,
    scanned: String
) {
    // Trimming keeps surrounding whitespace out of both the stored text and every comparison.
    val code = scanned.trim()
    val upperCode = code.uppercase(Locale.ROOT)
    // Splits on anything other than A–Z and 0–9. For example, "CARD AB12C-77" gives {"CARD",
    // "AB12C", "77"}.
    val tokens = upperCode.split(Regex("[^A-Z0-9]+")).toSet()
    // Stored before matching, so a failed scan still leaves its text for the filter and the error
    // line.
    scannedResultText.value = code
    // Three passes run in priority order: a short code or the whole remoteId (ignoring case), then
    // the local id, then a token equal to a short code or a remoteId of five or more characters
    // found inside the text. Each pass takes the first student in list order, and if all fail the
    // match is null. For example, "XYZ ab12cdef" fails the first two passes and matches remoteId
    // "ab12cdef" in the third.
    matchedStudent.value = students.firstOrNull { qrShortCode(it) == upperCode || (it.remoteId.isNotBlank() && it.remoteId.equals(code, ignoreCase = true)) }
        ?: students.firstOrNull { it.id.toString() == upperCode }
        ?: students.firstOrNull { qrShortCode(it) in tokens || (it.remoteId.length >= 5 && upperCode.contains(it.remoteId.uppercase(Locale.ROOT))) }
}

/** The code the list shows for a student (as QrScannerDialogItemContent computes it). */
private fun qrShortCode(student: Student): String =
    if (student.remoteId.length >= 5) student.remoteId.take(5).uppercase(Locale.ROOT) else student.id.toString()


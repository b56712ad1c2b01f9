/*
 * Bundles a row's short code with the student list and the shared result states into one click
 * callback; each tap repeats the same processScannedContent call.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.Student

internal class QrScannerDialogStudentClick(
    private val shortCode: String,
    private val students: List<Student>,
    private val scannedResultText: MutableState<String>,
    private val matchedStudent: MutableState<Student?>
) : () -> Unit {
    override fun invoke() {
        processScannedContent(students, scannedResultText, matchedStudent, shortCode)
    }
}

/*
 * Packages the QR scanner dialog's inputs into one object that can be called with a Composer and
 * an Int of change flags, so it can be passed wherever a two-argument content function is
 * expected. The MutableState fields are shared with the caller, so the dialog body can read and
 * write the scan result, matched student, camera-ready and scanning flags. The lists and
 * scannedText are fixed when the object is built.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.example.data.models.Student

/**
 * Composable content lambda for the QR scanner dialog, held as an object so its captured states
 * and lists travel with it. It forwards every captured value unchanged to qrScannerDialogBody.
 */
class QrScannerDialogContent(
    private val students: List<Student>,
    private val filteredStudents: List<Student>,
    private val onDismiss: () -> Unit,
    private val showDialog: MutableState<Boolean>,
    private val onResult: (String) -> Unit,
    private val scannedText: String,
    private val scannedResultText: MutableState<String>,
    private val studentList: List<Student>,
    private val matchedStudent: MutableState<Student?>,
    private val lifecycleOwner: LifecycleOwner,
    private val cameraReady: MutableState<Boolean>,
    private val isScanning: MutableState<Boolean>
) : Function2<Composer?, Int, Unit> {
    /**
     * The composer may be null. It and the changed flags are passed straight through, so the body
     * runs inside the caller's composition.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        qrScannerDialogBody(
            students = students,
            filteredStudents = filteredStudents,
            onDismiss = onDismiss,
            showDialog = showDialog,
            onResult = onResult,
            scannedText = scannedText,
            scannedResultText = scannedResultText,
            studentList = studentList,
            matchedStudent = matchedStudent,
            lifecycleOwner = lifecycleOwner,
            cameraReady = cameraReady,
            isScanning = isScanning,
            composer = composer,
            changed = changed,
        )
    }
}

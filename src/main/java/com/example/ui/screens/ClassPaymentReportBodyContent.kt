/*
 * Bundles everything the class payment report body needs, so the dialog can draw it with one
 * (Composer?, Int) call that forwards to classPaymentReportBody.
 */
package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Values are fixed when the holder is built; the MutableState fields carry the live busy flag,
 * message, job handoff and print options that the body reads and writes.
 */
class ClassPaymentReportBodyContent(
    private val rows: List<ClassPaymentReportRow>,
    private val columnLabels: List<String>,
    private val numberFormat: NumberFormat,
    private val onDismiss: () -> Unit,
    private val message: MutableState<String?>,
    private val isBusy: MutableState<Boolean>,
    private val jobText: MutableState<String>,
    private val jobReady: MutableState<Boolean>,
    private val jobKind: MutableState<String>,
    private val totalLabels: List<String>,
    private val count: Int,
    private val account: SchoolAccount,
    private val collected: Long,
    private val title: String,
    private val expected: Long,
    private val scope: CoroutineScope,
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val printConfigs: MutableState<List<PrintConfig>>,
    private val showPrintOptions: MutableState<Boolean>,
    private val logoSource: MutableState<PdfLogoSource>,
    private val showLogoOptions: MutableState<Boolean>
) : (Composer?, Int) -> Unit {
    /**
     * The composer is passed on as is, and classPaymentReportBody applies !! to it, so a null
     * composer throws there; the dialog passes currentComposer and 0 as changed.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        // Note that the order here is not the constructor order of ShareReportAction: onDismiss,
        // totalLabels, launcher and printConfigs sit between the shared values.
        return classPaymentReportBody(rows, columnLabels, numberFormat, onDismiss, message, isBusy, jobText, jobReady, jobKind, totalLabels, count, account, collected, title, expected, scope, launcher, printConfigs, showPrintOptions, logoSource, showLogoOptions, composer, changed)
    }
}

/*
 * Lets the dialog draw the report's export, print, share and close buttons by handing a fixed set
 * of values and state holders to classPaymentReportButtons. The state holders are the same objects
 * the body receives, so a button's job reaches the body's effect through them.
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
 * Same shape as ClassPaymentReportBodyContent, forwarding to classPaymentReportButtons. Composer and
 * changed must stay the final two arguments, matching the action's parameter order.
 */
class ClassPaymentReportButtonsContent(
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
     * The dialog calls this with currentComposer and 0; the share and print actions inside are
     * rebuilt only when rows, title, count, collected or expected change.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        // A null composer throws at the !! inside classPaymentReportButtons, before any button is
        // drawn.
        return classPaymentReportButtons(rows, columnLabels, numberFormat, onDismiss, message, isBusy, jobText, jobReady, jobKind, totalLabels, count, account, collected, title, expected, scope, launcher, printConfigs, showPrintOptions, logoSource, showLogoOptions, composer, changed)
    }
}

package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the dialog's scope, states and report data so a no-argument callback can forward them
 * all to prepareReportShare. The argument order must match that function's parameter
 * list exactly, since several neighbours share a type and a swap would still compile.
 */
class ShareReportAction(
    private val scope: CoroutineScope,
    private val isBusy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val jobText: MutableState<String>,
    private val rows: List<ClassPaymentReportRow>,
    private val account: SchoolAccount,
    private val columnLabels: List<String>,
    private val count: Int,
    private val collected: Long,
    private val expected: Long,
    private val title: String,
    private val numberFormat: NumberFormat,
    private val logoSource: MutableState<PdfLogoSource>,
    private val jobReady: MutableState<Boolean>,
    private val jobKind: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        // Same capture order as PrintReportAction; the two differ only in which action they forward to.
        return prepareReportShare(scope, isBusy, message, jobText, rows, account, columnLabels, count, collected, expected, title, numberFormat, logoSource, jobReady, jobKind)
    }
}

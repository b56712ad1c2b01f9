/*
 * Captures the report's rows, totals, labels, logo and the caller's busy, message and job states
 * so that a later click can start prepareReportPrint with them. Calling it only forwards the
 * captured values in field order.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Same captures as ShareReportAction; only the target action differs.
 */
class PrintReportAction(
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
    /**
     * Nothing is computed here. The MutableState holders are the caller's own instances, so any
     * write prepareReportPrint makes is visible to whoever holds them.
     */
    override operator fun invoke() {
        // Keep this argument list in step with ShareReportAction if either action's signature changes.
        return prepareReportPrint(scope, isBusy, message, jobText, rows, account, columnLabels, count, collected, expected, title, numberFormat, logoSource, jobReady, jobKind)
    }
}

package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the dialog's scope, states and report data so a no-argument callback can forward them
 * all to ClassPaymentReportDialogAction14. The argument order must match that function's parameter
 * list exactly, since several neighbours share a type and a swap would still compile.
 */
class ClassPaymentReportDialogLambda14(
    private val scope: CoroutineScope,
    private val flagState: MutableState<Boolean>,
    private val nullableTextState: MutableState<String?>,
    private val textState: MutableState<String>,
    private val rows: List<ClassPaymentReportRow>,
    private val account: SchoolAccount,
    private val labels: List<String>,
    private val count: Int,
    private val firstAmount: Long,
    private val secondAmount: Long,
    private val title: String,
    private val numberFormat: NumberFormat,
    private val logoSourceState: MutableState<PdfLogoSource>,
    private val secondFlagState: MutableState<Boolean>,
    private val secondTextState: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        // Same capture order as Lambda36; the two differ only in which action they forward to.
        return ClassPaymentReportDialogAction14(scope, flagState, nullableTextState, textState, rows, account, labels, count, firstAmount, secondAmount, title, numberFormat, logoSourceState, secondFlagState, secondTextState)
    }
}

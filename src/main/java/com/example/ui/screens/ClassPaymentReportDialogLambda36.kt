package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Mirror of Lambda14 with identical captures; only the target action differs.
 */
class ClassPaymentReportDialogLambda36(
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
        // Keep this argument list in step with Lambda14 if either action's signature changes.
        return ClassPaymentReportDialogAction36(scope, flagState, nullableTextState, textState, rows, account, labels, count, firstAmount, secondAmount, title, numberFormat, logoSourceState, secondFlagState, secondTextState)
    }
}

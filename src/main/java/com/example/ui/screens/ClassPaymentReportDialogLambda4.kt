package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Same shape as Lambda30, forwarding to ClassPaymentReportDialogAction4 instead. Composer and
 * changed must stay the final two arguments, matching the action's parameter order.
 */
class ClassPaymentReportDialogLambda4(
    private val rows: List<ClassPaymentReportRow>,
    private val labels: List<String>,
    private val numberFormat: NumberFormat,
    private val callback: () -> Unit,
    private val nullableTextState: MutableState<String?>,
    private val flagState: MutableState<Boolean>,
    private val textState: MutableState<String>,
    private val secondFlagState: MutableState<Boolean>,
    private val secondTextState: MutableState<String>,
    private val otherLabels: List<String>,
    private val count: Int,
    private val account: SchoolAccount,
    private val firstAmount: Long,
    private val title: String,
    private val secondAmount: Long,
    private val scope: CoroutineScope,
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val configsState: MutableState<List<PrintConfig>>,
    private val thirdFlagState: MutableState<Boolean>,
    private val logoSourceState: MutableState<PdfLogoSource>,
    private val fourthFlagState: MutableState<Boolean>
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, changed: Int) {
        // Captured values pass through unchanged; the Composer may be null as declared.
        return ClassPaymentReportDialogAction4(rows, labels, numberFormat, callback, nullableTextState, flagState, textState, secondFlagState, secondTextState, otherLabels, count, account, firstAmount, title, secondAmount, scope, launcher, configsState, thirdFlagState, logoSourceState, fourthFlagState, composer, changed)
    }
}

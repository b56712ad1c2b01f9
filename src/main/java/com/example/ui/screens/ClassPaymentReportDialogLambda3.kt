package com.example.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount

/**
 * Result callback for a launcher returning Uri?; the uri may be null and is passed on unchanged.
 */
class ClassPaymentReportDialogLambda3(
    private val context: Context,
    private val account: SchoolAccount,
    private val rows: List<ClassPaymentReportRow>,
    private val title: String,
    private val flagState: MutableState<Boolean>,
    private val nullableTextState: MutableState<String?>
) : (Uri?) -> Unit {
    override operator fun invoke(uri: Uri?) {
        // The uri goes last, after the captured values, to match ClassPaymentReportDialogAction3's
        // parameter order.
        return ClassPaymentReportDialogAction3(context, account, rows, title, flagState, nullableTextState, uri)
    }
}

/*
 * Packages the PDF report export as a function object of type (Uri?) -> Unit, capturing the
 * context, account, rows, title and the shared busy and message states at construction. Each
 * invocation forwards them with the given Uri to saveReportPdf.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.data.models.SchoolAccount

class SaveReportPdfCallback(
    private val context: Context,
    private val account: SchoolAccount,
    private val rows: List<ClassPaymentReportRow>,
    private val title: String,
    private val isBusy: MutableState<Boolean>,
    private val message: MutableState<String?>
) : (Uri?) -> Unit {
    /**
     * A null uri is forwarded as is, so saveReportPdf handles that case.
     */
    override operator fun invoke(uri: Uri?) {
        // The uri goes last, after the captured values, to match saveReportPdf's
        // parameter order.
        return saveReportPdf(context, account, rows, title, isBusy, message, uri)
    }
}

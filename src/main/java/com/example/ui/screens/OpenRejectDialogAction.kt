/*
 * Builds a handler that targets a school for rejection and empties any reason left over from an
 * earlier rejection. Only then does it show the reject dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.SchoolAdminItem

internal fun openRejectDialogAction(
        item: SchoolAdminItem,
        schoolToReject: MutableState<SchoolAdminItem?>,
        rejectionReason: MutableState<String>,
        showRejectDialog: MutableState<Boolean>
): () -> Unit = {
        schoolToReject.value = item
        rejectionReason.value = ""
        showRejectDialog.value = true
}

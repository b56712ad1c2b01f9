/*
 * Builds a handler that first stores the school to delete and then raises the delete dialog's
 * visibility flag, so the dialog opens with its target already set.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.SchoolAdminItem

internal fun openDeleteDialogAction(
        item: SchoolAdminItem,
        schoolToDelete: MutableState<SchoolAdminItem?>,
        showDeleteDialog: MutableState<Boolean>
): () -> Unit = {
        schoolToDelete.value = item
        showDeleteDialog.value = true
}

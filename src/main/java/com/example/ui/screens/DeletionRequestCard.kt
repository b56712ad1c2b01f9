/*
 * Forwards a deletion request card's captured request, view model, context and three shared states
 * to deletionRequestContent each time Compose invokes it.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.data.models.DeletionRequest
import com.example.ui.SchoolViewModel

// Holds a deletion request card's values and forwards them to deletionRequestContent.
class DeletionRequestCard(
    val request: DeletionRequest,
    val viewModel: SchoolViewModel,
    val context: Context,
    val selectedStudentId: MutableState<*>,
    val paymentToDelete: MutableState<*>,
    val tab: MutableState<*>
) : Function3<ColumnScope, Composer, Int, Any?> {

    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        // The captured values come first and the column scope, composer and change mask last,
        // matching deletionRequestContent's parameter order.
        return deletionRequestContent(request, viewModel, context, selectedStudentId, paymentToDelete, tab, columnScope, composer, changed)
    }
}

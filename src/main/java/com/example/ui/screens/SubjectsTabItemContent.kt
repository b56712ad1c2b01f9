/*
 * Draws the subject at a given list index as a full-width card whose content comes from
 * SubjectCardContent.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.example.data.models.Subject
import com.example.ui.SchoolViewModel

/**
 * The list, view model, context and edit state are held once, so each lazy-list item only needs to
 * supply its index.
 */
class SubjectsTabItemContent(
    private val items: List<Subject>,
    private val viewModel: SchoolViewModel,
    private val context: Context,
    private val subjectToEdit: MutableState<Subject?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int
    ) {
        // The index must lie within items' bounds, or List.get throws IndexOutOfBoundsException.
        val subject = items[index]
        // copy(0.5f) sets the surface-variant color's alpha to half.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(0.5f))
        ) {
                // The shared subjectToEdit state is handed through unchanged.
                SubjectCardContent(
                    subject = subject,
                    viewModel = viewModel,
                    context = context,
                    subjectToEdit = subjectToEdit
                )
        }
    }
}

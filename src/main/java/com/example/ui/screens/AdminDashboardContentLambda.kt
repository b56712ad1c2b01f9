package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

/**
 * Wraps the dashboard content as a composable-shaped lambda; the composer and change flags are
 * passed through unchanged to adminDashboardContent.
 */
internal fun adminDashboardContentLambda(
    model: SchoolViewModel,
    context: Context,
    onAction: () -> Unit,
    firstState: MutableState<Boolean>,
    secondState: MutableState<String?>
): (Composer, Int) -> Unit = { composer, changed ->
    adminDashboardContent(model, context, onAction, firstState, secondState, composer, changed)
}

/*
 * Adapts adminDashboardContent to the (Composer, Int) lambda shape that a composable slot expects.
 * It captures the view model, the context, the Firebase dialog callback and the dialog state, and
 * passes the composer and change flags through unchanged.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

internal fun bindAdminDashboardContent(
    model: SchoolViewModel,
    context: Context,
    onOpenFirebaseAuth: () -> Unit,
    showFirebaseAuthDialog: MutableState<Boolean>,
    firebaseAuthErrorMessage: MutableState<String?>
): (Composer, Int) -> Unit = { composer, changed ->
    adminDashboardContent(model, context, onOpenFirebaseAuth, showFirebaseAuthDialog, firebaseAuthErrorMessage, composer, changed)
}

/*
 * Signs the administrator in to Firebase with the password typed in the dialog, and drives the
 * dialog's Compose state around that call. A loading flag is held while the view model is awaited,
 * and then the dialog either closes with a toast or shows an error.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel
import com.example.ui.authenticateAdminWithFirebase

/**
 * Authenticates the administrator with Firebase using the provided password,
 * and updates the state accordingly.
 */
suspend fun authenticateWithFirebase(
        model: SchoolViewModel,
        context: Context,
        isAuthenticatingFirebase: MutableState<Boolean>,
        firebaseAuthErrorMessage: MutableState<String?>,
        firebasePasswordInput: MutableState<String>,
        showFirebaseAuthDialog: MutableState<Boolean>
) {
        isAuthenticatingFirebase.value = true
        firebaseAuthErrorMessage.value = null
        val (isSuccess, errorMessage) = model.authenticateAdminWithFirebase(firebasePasswordInput.value)
        // The flag is lowered before branching, so the loading state ends on success and on
        // failure alike.
        isAuthenticatingFirebase.value = false
        if (isSuccess) {
                showFirebaseAuthDialog.value = false
                Toast.makeText(
                                context,
                                "Connecté à Firebase ! Synchronisation réussie.",
                                Toast.LENGTH_LONG
                        )
                        .show()
        } else {
                // This text is used when the view model reports failure without giving its own
                // message.
                firebaseAuthErrorMessage.value = errorMessage ?: "Échec : mot de passe incorrect."
        }
}

/*
 * Asks the view model to send a Firebase password-reset e-mail to a fixed administrator address.
 * The outcome is reported through one of two Compose state holders, depending on success.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel
import com.example.ui.sendPasswordResetEmail

/**
 * Sends a password reset email to the administrator's email address via Firebase.
 */
suspend fun sendFirebaseResetEmail(
        model: SchoolViewModel,
        firebaseResetSentMessage: MutableState<String>,
        firebaseAuthErrorMessage: MutableState<String?>
) {
        // The recipient is hard-coded here and repeated in the success text, so both must be
        // changed together.
        val success = model.sendPasswordResetEmail("admin@mail.example")
        if (success) {
                firebaseResetSentMessage.value =
                        "E-mail de réinitialisation envoyé à admin@mail.example. Vérifiez vos spams."
        } else {
                firebaseAuthErrorMessage.value = "Impossible d'envoyer l'e-mail de réinitialisation."
        }
}

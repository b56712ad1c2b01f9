/*
 * Asks the view model for the pending payment's status and reports it with a long toast. The
 * caller's checking flag is cleared inside the callback, so it stays set until the view model
 * answers.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

fun checkPaymentStatusWithToast(viewModel: SchoolViewModel, localContext: Context, isCheckingStatus: MutableState<Boolean>) {
    viewModel.checkPendingPaymentStatus(onResult = { status ->
        isCheckingStatus.value = false
        if (status == "SUCCESS") {
            Toast.makeText(localContext, "Abonnement activé avec succès ! Accès débloqué.", Toast.LENGTH_LONG).show()
        } else if (status == "PENDING") {
            Toast.makeText(localContext, "Paiement en cours de traitement par l'opérateur (Orange/MTN). Réessayez dans un instant.", Toast.LENGTH_LONG).show()
        } else {
            // Any status other than exactly SUCCESS or PENDING lands here.
            Toast.makeText(localContext, "Paiement non confirmé. Si vous avez été débité, cliquez sur 'Saisir ma référence ChapChap'.", Toast.LENGTH_LONG).show()
        }
    })
}

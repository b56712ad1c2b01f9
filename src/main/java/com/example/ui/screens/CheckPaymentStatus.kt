/*
 * Asks the view model to check a pending payment by its reference and, when the status string
 * comes back through the callback, clears the caller's checking flag and shows a long toast chosen
 * by that status. The flag is a Compose state owned by the caller, so resetting it can update the
 * screen that started the check.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

internal fun checkPaymentStatus(
        viewModel: SchoolViewModel,
        reference: String,
        context: Context,
        isCheckingStatus: MutableState<Boolean>
) {
    viewModel.checkPendingPaymentStatus(reference) { status ->
        onPaymentStatusChecked(context, isCheckingStatus, status)
    }
}

private fun onPaymentStatusChecked(
        context: Context,
        state: MutableState<Boolean>,
        status: String
) {
    state.value = false
    // Matching is exact and case-sensitive: any status other than these two falls through to the
    // not-found message.
    if (status == "SUCCESS") {
        Toast.makeText(context, "Paiement confirmé ! Abonnement activé.", Toast.LENGTH_LONG)
                .show()
    } else if (status == "PENDING") {
        Toast.makeText(context, "Paiement toujours en cours chez l'opérateur.", Toast.LENGTH_LONG)
                .show()
    } else {
        Toast.makeText(context, "Référence non trouvée ou non confirmée.", Toast.LENGTH_LONG)
                .show()
    }
}

/*
 * Checks the pending payment status up to six times from a coroutine. It stops at the first
 * SUCCESS, which it shows with a toast, and otherwise ends without any message.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.ui.SchoolViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

suspend fun pollSubscriptionStatus(viewModel: SchoolViewModel, localContext: Context) {
    // Poll up to 6 times, 3000ms apart
    for (i in 1..6) {
        var checkCompleted = false
        // Each round suspends until the callback fires, so the flag is read only after the answer.
        // If the callback never runs, the loop waits forever.
        val answered = CompletableDeferred<Unit>()
        viewModel.checkPendingPaymentStatus(onResult = { status ->
            if (status == "SUCCESS") {
                checkCompleted = true
                Toast.makeText(localContext, "Abonnement activé avec succès ! Accès débloqué.", Toast.LENGTH_LONG).show()
            }
            answered.complete(Unit)
        })
        answered.await() // the view model answers from its own coroutine
        if (checkCompleted) return
        // This also runs after the sixth failed check, so a fully failed run spends 18 seconds in
        // delays.
        delay(3000)
    }
}

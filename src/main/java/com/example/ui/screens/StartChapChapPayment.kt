/*
 * Two overloads start a subscription payment and watch for its completion. Each builds an order id
 * from the current time, asks the API for a payment link, and clears the loading state. On success
 * they store the pending order and open the link, then launch a loop that checks up to 40 times,
 * three seconds apart. The five-argument version checks status itself and activates the
 * subscription when it sees a paid result. The four-argument version asks the view model instead
 * and waits for each answer before the next round. If no link comes back, a toast reports the
 * error.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel
import com.example.utils.ChapChapPayApi
import com.example.utils.ChapChapPaymentResult
import com.example.utils.PaymentLauncher
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun startChapChapPayment(
    viewModel: SchoolViewModel,
    context: Context,
    coroutineScope: CoroutineScope,
    isLoadingChapChap: MutableState<Boolean>,
    showDirectSubscriptionDialog: MutableState<Boolean>
) {
    var orderId: String
    // The id has the form "SUB_" plus epoch milliseconds.
    orderId = "SUB_" + System.currentTimeMillis()

    var result: ChapChapPaymentResult?
    result = ChapChapPayApi.createPayment(300000.0, "Abonnement Annuel ScolaPay", orderId)

    // This runs before the branch, so the loading state is cleared on both success and failure.
    isLoadingChapChap.value = false
    if (result != null) {
        // The locally built id is used when the API returns no order id. The operation id is
        // stored as returned.
        viewModel.savePendingOrderId(result.orderId ?: orderId, result.operationId)
        PaymentLauncher.launchPaymentUrl(context, result.paymentUrl)
        showDirectSubscriptionDialog.value = false
        // The loop is launched, not awaited, so this function returns right after opening the
        // link. The loop then lives as long as coroutineScope.
        coroutineScope.launch {
            var isChapChapPaid: Boolean
            var reactivationResult: ChapChapPaymentResult?
            var pollOrderId: String
            var opId: String?
            isChapChapPaid = false
            reactivationResult = result
            pollOrderId = orderId
            // The operation id is read once. If it is null or empty, each round uses only the
            // identifier check.
            opId = reactivationResult!!.operationId
            // 40 rounds × 3000 ms, like the other overload: the first check runs 3 s after the page opens
            for (round in 1..40) {
                delay(3000)
                // Ask by operation id first, then fall back to the order identifier
                if (opId != null && opId.length > 0) {
                    val checkResult = ChapChapPayApi.checkStatus(opId)
                    if (checkResult.success && checkResult.isPaid) {
                        isChapChapPaid = true
                    } else if (checkResult.success && checkResult.status?.uppercase()?.contains("SUCCESS") == true) {
                        isChapChapPaid = true
                    }
                }
                // This is skipped once the operation check succeeds, so a round makes at most two
                // calls.
                if (pollOrderId.length > 0 && !isChapChapPaid) {
                    val idCheck = ChapChapPayApi.checkByIdentifier(pollOrderId)
                    if (idCheck.success && idCheck.status?.uppercase()?.contains("SUCCESS") == true) {
                        isChapChapPaid = true
                    }
                }
                if (isChapChapPaid) break
            }
            // If all 40 rounds end unpaid, nothing is updated and the pending order id stays
            // saved.
            if (isChapChapPaid) {
                viewModel.updateSubscriptionStatus(
                    status = "ACTIVE",
                    year = "2026-2027",
                    ref = reactivationResult.paymentId,
                    phone = ""
                )
                viewModel.clearPendingOrderId()
            }
        }
    } else {
        Toast.makeText(context, "Erreur lors de la création du lien de paiement Chap Chap Pay.", Toast.LENGTH_LONG).show()
    }
}

suspend fun startChapChapPayment(viewModel: SchoolViewModel, localContext: Context, coroutineScope: CoroutineScope, isLoadingChapChap: MutableState<Boolean>) {
    val orderId = "SUB_" + System.currentTimeMillis()
    val amount = 300000.0
    
    val paymentResult = ChapChapPayApi.createPayment(
        amount = amount,
        title = "Abonnement ScolaPay",
        orderId = orderId
    )
    
    isLoadingChapChap.value = false

    // On failure, no pending order is stored and no polling starts.
    if (paymentResult != null) {
        // Save the order ID to track the status of current pending subscription
        val pendingId = paymentResult.orderId ?: orderId
        viewModel.savePendingOrderId(pendingId, paymentResult.operationId)
        
        // Open the payment link directly
        PaymentLauncher.launchPaymentUrl(localContext, paymentResult.paymentUrl)
        
        // Poll the payment status in the background
        coroutineScope.launch {
            for (i in 1..40) { // poll for up to 2 minutes (every 3s)
                delay(3000)
                // The callback sets this flag. It is read only after answered completes, so the
                // result for this round is in place before the break check.
                var checkCompleted = false
                val answered = CompletableDeferred<Unit>()
                // Success here needs status to equal "SUCCESS" exactly, unlike the contains check
                // in the other overload.
                viewModel.checkPendingPaymentStatus(orderId = paymentResult.orderId ?: orderId, onResult = { status ->
                    if (status == "SUCCESS") {
                        checkCompleted = true
                        Toast.makeText(localContext, "Abonnement activé avec succès ! Accès débloqué.", Toast.LENGTH_LONG).show()
                    }
                    answered.complete(Unit)
                })
                answered.await() // the view model answers from its own coroutine
                // Without a success, the loop goes on to the next round until the 40th.
                if (checkCompleted) break
            }
        }
    } else {
        Toast.makeText(localContext, "Erreur lors de la création du lien de paiement Chap Chap Pay.", Toast.LENGTH_LONG).show()
    }
}

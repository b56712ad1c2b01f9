package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel
import com.example.utils.ChapChapPayApi
import com.example.utils.PaymentLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun startChapChapPayment(viewModel: SchoolViewModel, localContext: Context, coroutineScope: CoroutineScope, isLoadingChapChap: MutableState<Boolean>) {
    // The id comes from the millisecond timestamp, e.g. SUB_1700000000000.
    val orderId = "SUB_" + System.currentTimeMillis()
    val amount = 300000.0
    
    val paymentResult = ChapChapPayApi.createPayment(
        amount = amount,
        title = "Abonnement ScolaPay",
        orderId = orderId
    )
    
    // Cleared before the null check, so loading ends on both success and failure.
    isLoadingChapChap.value = false

    if (paymentResult != null) {
        // Save the order ID to track the status of current pending subscription
        val pendingId = paymentResult.orderId ?: orderId
        viewModel.savePendingOrderId(pendingId, paymentResult.operationId)
        
        // Open the payment link directly
        PaymentLauncher.launchPaymentUrl(localContext, paymentResult.paymentUrl)
        
        // Poll the payment status in the background
        coroutineScope.launch {
            // 40 rounds × 3000 ms = 120 s. The delay comes first, so the first check runs 3 s
            // after the payment page opens.
            for (i in 1..40) { // poll for up to 2 minutes (every 3s)
                delay(3000)
                var checkCompleted = false
                viewModel.checkPendingPaymentStatus(orderId = paymentResult.orderId ?: orderId, onResult = { status ->
                    if (status == "SUCCESS") {
                        checkCompleted = true
                        Toast.makeText(localContext, "Abonnement activé avec succès ! Accès débloqué.", Toast.LENGTH_LONG).show()
                    }
                })
                if (checkCompleted) break
            }
        }
    } else {
        // A null result means no payment link was created, so nothing is saved or polled.
        Toast.makeText(localContext, "Erreur lors de la création du lien de paiement Chap Chap Pay.", Toast.LENGTH_LONG).show()
    }
}

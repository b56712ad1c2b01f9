package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel
import com.example.utils.ChapChapPayApi
import com.example.utils.ChapChapPaymentResult
import com.example.utils.PaymentLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun startChapChapPayment(
    viewModel: SchoolViewModel,
    context: Context,
    coroutineScope: CoroutineScope,
    isLoadingChapChap: MutableState<Boolean>,
    showDirectSubscriptionDialog: MutableState<Boolean>
) {
    var orderId: String
    orderId = "SUB_" + System.currentTimeMillis()

    var result: ChapChapPaymentResult?
    result = ChapChapPayApi.createPayment(300000.0, "Abonnement Annuel ScolaPay", orderId)

    isLoadingChapChap.value = false
    if (result != null) {
        viewModel.savePendingOrderId(result.orderId ?: orderId, result.operationId)
        PaymentLauncher.launchPaymentUrl(context, result.paymentUrl)
        showDirectSubscriptionDialog.value = false
        coroutineScope.launch {
            var isChapChapPaid: Boolean
            var reactivationResult: ChapChapPaymentResult?
            var pollOrderId: String
            var opId: String?
            isChapChapPaid = false
            reactivationResult = result
            pollOrderId = orderId
            opId = reactivationResult!!.operationId
            // Ask by operation id first, then fall back to the order identifier
            if (opId != null && opId.length > 0) {
                val checkResult = ChapChapPayApi.checkStatus(opId)
                if (checkResult.success && checkResult.isPaid) {
                    isChapChapPaid = true
                } else if (checkResult.success && checkResult.status?.uppercase()?.contains("SUCCESS") == true) {
                    isChapChapPaid = true
                }
            }
            if (pollOrderId.length > 0 && !isChapChapPaid) {
                val idCheck = ChapChapPayApi.checkByIdentifier(pollOrderId)
                if (idCheck.success && idCheck.status?.uppercase()?.contains("SUCCESS") == true) {
                    isChapChapPaid = true
                }
            }
            if (isChapChapPaid) {
                viewModel.updateSubscriptionStatus(
                    status = "ACTIVE",
                    year = "2026-2027",
                    ref = reactivationResult.paymentId,
                    phone = ""
                )
            }
        }
    } else {
        Toast.makeText(context, "Erreur lors de la création du lien de paiement Chap Chap Pay.", Toast.LENGTH_LONG).show()
    }
}

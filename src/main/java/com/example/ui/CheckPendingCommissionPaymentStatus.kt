/*
 * Asks ChapChapPayApi about an order id and a tracking id together, then passes the status to
 * reportCommissionPaymentStatus.
 */
package com.example.ui

import com.example.utils.ChapChapPayApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkPendingCommissionPaymentStatus(
    orderId: String,
    trackingId: String,
    viewModel: SchoolViewModel,
    onResult: (String) -> Unit
) {
    val status = ChapChapPayApi.checkMultipleIds(orderId, trackingId)
    // The view model updates and onResult run on the main dispatcher.
    withContext(Dispatchers.Main) {
        reportCommissionPaymentStatus(status, viewModel, onResult)
    }
}

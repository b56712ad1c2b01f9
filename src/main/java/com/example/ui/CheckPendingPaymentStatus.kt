/*
 * Checks any number of payment ids through ChapChapPayApi and forwards the status to
 * reportPaymentStatus on the main dispatcher.
 */
package com.example.ui

import com.example.utils.ChapChapPayApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkPendingPaymentStatus(
    ids: List<String>,
    viewModel: SchoolViewModel,
    onResult: (String) -> Unit
) {
    // Spreads the list into the vararg call.
    val status = ChapChapPayApi.checkMultipleIds(*ids.toTypedArray())
    withContext(Dispatchers.Main) {
        reportPaymentStatus(status, viewModel, onResult)
    }
}

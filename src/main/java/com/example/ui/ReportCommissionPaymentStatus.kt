/*
 * Maps a payment status to SUCCESS, FAILED or PENDING for onResult; only SUCCESS unlocks the
 * school after commission and clears the pending order id first.
 */
package com.example.ui

fun reportCommissionPaymentStatus(
    status: String,
    viewModel: SchoolViewModel,
    onResult: (String) -> Unit
) {
    when (status) {
        "SUCCESS" -> {
            viewModel.unlockMySchoolAfterCommission()
            viewModel.clearPendingOrderId()
            onResult("SUCCESS")
        }
        "FAILED" -> {
            onResult("FAILED")
        }
        else -> {
            onResult("PENDING")
        }
    }
}

/*
 * Turns a payment status into SUCCESS, FAILED or PENDING; SUCCESS first unlocks the school
 * definitively and clears the pending order id.
 */
package com.example.ui

fun reportPaymentStatus(
    status: String,
    viewModel: SchoolViewModel,
    onResult: (String) -> Unit
) {
    when (status) {
        "SUCCESS" -> {
            viewModel.unlockSchoolDefinitively()
            viewModel.clearPendingOrderId()
            onResult("SUCCESS")
        }
        "FAILED" -> {
            onResult("FAILED")
        }
        else -> {
            // Any other string is reported as PENDING.
            onResult("PENDING")
        }
    }
}

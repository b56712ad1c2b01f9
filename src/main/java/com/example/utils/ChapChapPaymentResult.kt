package com.example.utils

/**
 * Result of creating a ChapChap payment.
 */
data class ChapChapPaymentResult(
    val paymentUrl: String,
    val operationId: String?,
    val orderId: String?
)

package com.example.utils

/**
 * Result of creating a ChapChap payment.
 */
data class ChapChapPaymentResult(
    val paymentUrl: String,
    val operationId: String?,
    val orderId: String?
) {
    /** The gateway's reference of the payment: its operation id, else the order id. */
    val paymentId: String? get() = operationId ?: orderId
}

/*
 * Turns a per-payment content-type function into an index lookup by applying it to
 * payments[index].
 */
package com.example.ui.screens

import com.example.data.models.Payment

class PaymentHistoryContentTypeAt(
    internal val contentType: (Payment) -> Any?,
    internal val payments: List<Payment>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(payments[index])
    }
}

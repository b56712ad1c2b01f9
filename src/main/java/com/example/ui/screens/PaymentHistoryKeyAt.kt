/*
 * Applies the per-payment key function to payments[index], so index must lie within the list.
 */
package com.example.ui.screens

import com.example.data.models.Payment

class PaymentHistoryKeyAt(
    internal val key: (Payment) -> Any,
    internal val payments: List<Payment>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(payments[index])
    }
}

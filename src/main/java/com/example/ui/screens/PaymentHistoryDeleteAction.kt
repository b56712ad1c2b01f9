/*
 * A click handler bound to one payment: invoking it passes that payment and the shared
 * paymentToDelete state to studentDetailScreenSetPaymentToDelete.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.Payment

internal class PaymentHistoryDeleteAction(
    val payment: Payment,
    val paymentToDelete: MutableState<Payment?>
) : () -> Unit {
    override fun invoke() {
        return studentDetailScreenSetPaymentToDelete(
            paymentToDelete = paymentToDelete,
            payment = payment
        )
    }
}

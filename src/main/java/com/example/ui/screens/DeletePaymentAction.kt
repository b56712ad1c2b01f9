package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.Payment

/**
 * Click handler for one payment's delete action; it marks that payment as the one to delete in
 * the shared delete state.
 */
internal class DeletePaymentAction(
                            private val payment: Payment,
                            private val paymentToDelete: MutableState<Payment?>,
                        ) : () -> Unit { override fun invoke() = dashboardScreenMarkPaymentForDeletion(paymentToDelete, payment) }

package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.models.Payment

/**
 * Click handler for one payment's delete action; it passes that payment and the shared delete
 * state to dashboardScreenLambda55.
 */
internal class DeletePaymentAction(
                            private val payment: Payment,
                            private val paymentToDeleteDelegate: MutableState<Payment?>,
                        ) : () -> Unit { override fun invoke() = dashboardScreenLambda55(paymentToDeleteDelegate, payment) }

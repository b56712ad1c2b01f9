/*
 * Turns a row index into the key of the payment at that index.
 */
package com.example.ui.screens

import com.example.data.models.Payment

class PaymentKey(private val key: (Payment) -> Any, private val items: List<Payment>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }

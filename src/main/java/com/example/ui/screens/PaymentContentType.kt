/*
 * Turns a row index into the content type of the payment at that index.
 */
package com.example.ui.screens

import com.example.data.models.Payment

class PaymentContentType(private val contentType: (Payment) -> Any?, private val items: List<Payment>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }

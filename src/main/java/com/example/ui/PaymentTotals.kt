/*
 * Emits, for each payment list, the summed amount of payments that are not cancelled, or 0 if
 * there are none.
 */
package com.example.ui

import com.example.data.models.Payment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<List<Payment>>.paymentTotals(): Flow<Long> = map { payments ->
    payments.filter { !it.isCancelled }.sumOf { it.amount }
}

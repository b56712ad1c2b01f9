/*
 * Maps each emitted expense list to the sum of its amounts; an empty list gives 0.
 */
package com.example.ui

import com.example.data.models.Expense
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<List<Expense>>.expenseTotals(): Flow<Long> = map { expenses ->
    expenses.sumOf { it.amount }
}

/*
 * Streams a school's expense lists from the repository into a collector.
 */
package com.example.ui

import com.example.data.models.Expense
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun SchoolViewModel.emitExpenses(flowCollector: FlowCollector<List<Expense>>, schoolId: Int?) {
    // A null schoolId emits one empty list instead of querying the repository.
    val flow = if (schoolId != null) repository.getAllExpenses(schoolId) else flowOf(emptyList())
    flowCollector.emitAll(flow)
}

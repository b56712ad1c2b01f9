/*
 * Streams a school's payment lists from the repository into a collector.
 */
package com.example.ui

import com.example.data.models.Payment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun SchoolViewModel.emitPayments(flowCollector: FlowCollector<List<Payment>>, schoolId: Int?) {
    // A null schoolId emits one empty list instead of querying the repository.
    val flow = if (schoolId != null) repository.getAllPayments(schoolId) else flowOf(emptyList())
    flowCollector.emitAll(flow)
}

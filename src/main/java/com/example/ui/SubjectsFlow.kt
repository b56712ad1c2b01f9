/*
 * Streams a school's subject lists from the repository into a collector.
 */
package com.example.ui

import com.example.data.models.Subject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun SchoolViewModel.emitSubjects(flowCollector: FlowCollector<List<Subject>>, schoolId: Int?) {
    // A null schoolId emits one empty list instead of querying the repository.
    val flow = if (schoolId != null) repository.getAllSubjects(schoolId) else flowOf(emptyList())
    flowCollector.emitAll(flow)
}

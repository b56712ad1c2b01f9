/*
 * Streams a school's student lists from the repository into a collector.
 */
package com.example.ui

import com.example.data.models.Student
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun SchoolViewModel.emitStudents(flowCollector: FlowCollector<List<Student>>, schoolId: Int?) {
    // A null schoolId emits one empty list instead of querying the repository.
    val flow = if (schoolId != null) repository.getAllStudents(schoolId) else flowOf(emptyList())
    flowCollector.emitAll(flow)
}

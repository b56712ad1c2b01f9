package com.example.ui

import com.example.data.models.StudentGrade
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun SchoolViewModel.emitGrades(collector: FlowCollector<List<StudentGrade>>, schoolId: Int?) {
    // A null schoolId yields a single empty list instead of querying the repository, so collectors
    // always receive a value.
    val flow = schoolId?.let { repository.getAllGrades(it) } ?: flowOf(emptyList())
    // Keeps forwarding every later list until flatMapLatest cancels it when the school changes.
    collector.emitAll(flow)
}

package com.example.ui

import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun SchoolViewModel.emitGrades(collector: kotlinx.coroutines.flow.FlowCollector<Any?>, gradeId: Int?) {
    // A null gradeId yields a single empty list instead of querying the repository, so collectors
    // always receive a value.
    val flow = gradeId?.let { repository.getAllGrades(it) } ?: flowOf(emptyList())
    collector.emitAll(flow)
}

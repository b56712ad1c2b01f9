/*
 * Maps each upstream SchoolAccount to an access Boolean and gives the collector the
 * SchoolViewModel for its preference lookups.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SchoolViewModelSpecialMap7(
	private val upstream: Flow<SchoolAccount?>,
	private val model: SchoolViewModel
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		upstream.collect(SchoolViewModelSpecialMap7Collector(collector, model))
	}
}

/*
 * Maps each upstream SchoolAccount to a Boolean trial flag through
 * SchoolViewModelSpecialMap6Collector.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SchoolViewModelSpecialMap6(
	// Le Flow d'origine sur lequel .map { } était appelé
	private val upstream: Flow<SchoolAccount?>
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		upstream.collect(SchoolViewModelSpecialMap6Collector(collector))
	}
}

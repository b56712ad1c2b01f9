/*
 * Turns each SchoolAccount from upstream into the number of whole trial days left.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SchoolViewModelSpecialMap5(
	// Le Flow d'origine sur lequel .map { } était appelé
	private val upstream: Flow<SchoolAccount?>
) : Flow<Long> {
	override suspend fun collect(collector: FlowCollector<Long>) {
		// A new collector wraps each downstream collector on every collection.
		upstream.collect(SchoolViewModelSpecialMap5Collector(collector))
	}
}

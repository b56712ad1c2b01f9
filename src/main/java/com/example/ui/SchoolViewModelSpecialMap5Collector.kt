/*
 * Computes the trial days left from the account's creation time and emits one Long per upstream
 * value.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.FlowCollector

internal class SchoolViewModelSpecialMap5Collector(
	// Le FlowCollector d'origine (sortie)
	private val unsafeFlow: FlowCollector<Long>
) : FlowCollector<SchoolAccount?> {
	override suspend fun emit(value: SchoolAccount?) {
		val account = value
		val result = if (account == null) {
			// An account that is not loaded yet reports the full 90 days.
			90L
		} else {
			val now        = System.currentTimeMillis()
			// A creation time of zero or less counts as now, which gives 90.
			val baseDate   = if (account.createdAt > 0L) account.createdAt else now
			val trialMs    = 90L * 86_400_000L          // 90 jours en ms
			val elapsedMs  = (now - baseDate).coerceAtLeast(0L)
			val remainingMs = (trialMs - elapsedMs).coerceAtLeast(0L)
			// Integer division rounds down, so 89.5 days left gives 89.
			remainingMs / 86_400_000L
		}
		unsafeFlow.emit(result)
	}
}

package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.FlowCollector

internal class SchoolViewModelSpecialMap6Collector(
	// Le FlowCollector d'origine (sortie)
	private val unsafeFlow: FlowCollector<Boolean>
) : FlowCollector<SchoolAccount?> {
	override suspend fun emit(value: SchoolAccount?) {
		// Retourne true si l'école n'est pas encore chargée (null)
		// Sinon vérifie si on est encore dans les 90 jours d'essai
		val account = value
		val result = if (account == null) {
			true
		} else {
			val now      = System.currentTimeMillis()
			// A createdAt of zero or below counts as now, so the account stays in trial.
			val baseDate = if (account.createdAt > 0L) account.createdAt else now
			val daysSince = (now - baseDate).coerceAtLeast(0L)
			// daysSince holds milliseconds; 90L * 24 * 3_600_000L is 7_776_000_000 ms, the same 90
			// days as Map5.
			daysSince < 90L * 24 * 3_600_000L   // 90 jours en ms
		}
		unsafeFlow.emit(result)
	}
}

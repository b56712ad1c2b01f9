/*
 * Decides app access for each account in a fixed order. A null account is allowed. A locked
 * account with a reason or an unpaid commission is refused. After that, access comes from a global
 * subscription in shared preferences, then a per-school subscription stored under several
 * normalized keys or on the account, and last from the 90-day trial. One Boolean is emitted for
 * each upstream value.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.FlowCollector

internal class SchoolViewModelSpecialMap7Collector(
	// Le FlowCollector d'origine (sortie)
	private val unsafeFlow: FlowCollector<Boolean>,
	// Accès au ViewModel complet
	private val model: SchoolViewModel
) : FlowCollector<SchoolAccount?> {
	override suspend fun emit(value: SchoolAccount?) {
		val account = value
		val hasAccess = if (account == null) true
		else {
			// Compte verrouillé avec un motif ou une commission impayée → accès refusé
			val isSuspendedWithDebt = account.isAppLocked &&
					(!account.lockReason.isNullOrBlank() ||
							account.unpaidCommission > 0L)

			if (isSuspendedWithDebt) {
				false
			} else {
				// Vérifications d'abonnement
				val now = System.currentTimeMillis()

				// Abonnement global ?
				val globalSubscribed = model.sharedPrefs.getBoolean("is_globally_subscribed", false) &&
						(model.sharedPrefs.getLong("global_sub_expiry", 0L) <= 0L ||
								model.sharedPrefs.getLong("global_sub_expiry", 0L) > now)

				// A global expiry of zero or less means there is no end date; otherwise the expiry
				// must still be in the future.
				if (globalSubscribed) {
					true
				} else {
					// Abonnement spécifique ?
					val runManagerKey = model.normalizeSyncKey(account.schoolName)
					val cleanDisplayName = model.normalizeSyncKey(account.displayName)
					val cleanSchoolName = account.schoolName.trim().let {
						// Removes a four-character "fin_" or "fin-" prefix so the bare school name
						// is also tried as a key.
						if (it.startsWith("fin_") || it.startsWith("fin-")) it.substring(4) else it
					}
					val cleanSchoolNameKey = model.normalizeSyncKey(cleanSchoolName)

					// Any one of the four flags is enough; only the display-name key and the
					// cleaned-name key are skipped when blank.
					val isActive =
						model.sharedPrefs.getBoolean("sub_active_$runManagerKey", false) ||
								(cleanDisplayName.isNotBlank() &&
										model.sharedPrefs.getBoolean("sub_active_$cleanDisplayName", false)) ||
								(cleanSchoolNameKey.isNotBlank() &&
										model.sharedPrefs.getBoolean("sub_active_$cleanSchoolNameKey", false)) ||
								model.sharedPrefs.getBoolean("sub_active_${account.id}", false)

					val exp1 = model.sharedPrefs.getLong("sub_expiry_$runManagerKey", 0L)
					val exp2 = if (cleanDisplayName.isNotBlank())
						model.sharedPrefs.getLong("sub_expiry_$cleanDisplayName", 0L) else 0L
					val exp3 = if (cleanSchoolNameKey.isNotBlank())
						model.sharedPrefs.getLong("sub_expiry_$cleanSchoolNameKey", 0L) else 0L
					// The latest expiry of the three keys wins, and a missing key reads as 0.
					val activeExpiry = maxOf(exp1, maxOf(exp2, exp3))

					// Only when every stored expiry is zero or less does an active flag never
					// expire.
					val notExpired = (activeExpiry <= 0L || activeExpiry > now)

					// Abonnement enregistré sur le compte
					val firestoreActive = account.hasActiveSubscription &&
							(account.subscriptionExpiryDate <= 0L ||
									account.subscriptionExpiryDate > now)

					if ((firestoreActive || (isActive && notExpired))) {
						true
					} else {
						// With no subscription, access depends on the trial: less than 90 days
						// since creation, and always granted when createdAt is unset.
						val baseDate = if (account.createdAt > 0L) account.createdAt else now
						val daysSince = (now - baseDate).coerceAtLeast(0L)
						daysSince < 90L * 24 * 3_600_000L
					}
				}
			}
		}
		unsafeFlow.emit(hasAccess)
	}
}

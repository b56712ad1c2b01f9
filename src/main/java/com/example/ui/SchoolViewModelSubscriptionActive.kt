/*
 * Maps each emitted account to whether any subscription source is live: a global cached flag,
 * per-school cached flags under several name keys, or the account's own fields.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun SchoolViewModel.isSubscriptionActive(source: Flow<SchoolAccount?>): Flow<Boolean> = source.map { account ->
    val now = System.currentTimeMillis()
    val globallySubscribed = sharedPrefs.getBoolean("is_globally_subscribed", false)
    val globalExpiry = sharedPrefs.getLong("global_sub_expiry", 0L)
    // Checked before the null test, so a live global subscription reports true even with no
    // account.
    if (globallySubscribed && (globalExpiry <= 0L || globalExpiry > now)) return@map true

    if (account == null) return@map false
    val normName = normalizeSyncKey(account.schoolName)
    val normDisplay = normalizeSyncKey(account.displayName)
    // Strip a single "fin_" / "fin-" prefix from the school name
    val trimmedName = account.schoolName.trim()
    // Trimming first means " fin-abc " yields the code "abc".
    val code = if (trimmedName.startsWith("fin_") || trimmedName.startsWith("fin-")) trimmedName.substring(4) else trimmedName
    val normCode = normalizeSyncKey(code)

    // Blank normalized keys are skipped, and the id key has no matching expiry key.
    val cachedSubActive = sharedPrefs.getBoolean("sub_active_$normName", false) ||
            (normDisplay.isNotBlank() && sharedPrefs.getBoolean("sub_active_$normDisplay", false)) ||
            (normCode.isNotBlank() && sharedPrefs.getBoolean("sub_active_$normCode", false)) ||
            sharedPrefs.getBoolean("sub_active_${account.id}", false)

    // Takes the latest expiry among the name keys; a missing key reads as 0.
    val cachedExpiry = maxOf(
        sharedPrefs.getLong("sub_expiry_$normName", 0L),
        if (normDisplay.isNotBlank()) sharedPrefs.getLong("sub_expiry_$normDisplay", 0L) else 0L,
        if (normCode.isNotBlank()) sharedPrefs.getLong("sub_expiry_$normCode", 0L) else 0L
    )

    // An expiry of 0 or less counts as no end date.
    val cachedIsLive = cachedSubActive && (cachedExpiry <= 0L || cachedExpiry > now)
    val localDbIsLive = account.hasActiveSubscription && (account.subscriptionExpiryDate <= 0L || account.subscriptionExpiryDate > now)

    cachedIsLive || localDbIsLive
}

/*
 * Maps each emitted account to whether it awaits validation, which is false for a null account or
 * for any known live subscription.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun SchoolViewModel.isPendingValidation(source: Flow<SchoolAccount?>): Flow<Boolean> = source.map { account ->
    if (account == null) return@map false
    val now = System.currentTimeMillis()
    val globallySubscribed = sharedPrefs.getBoolean("is_globally_subscribed", false)
    val globalExpiry = sharedPrefs.getLong("global_sub_expiry", 0L)
    // A global expiry of 0 or less means no end date.
    if (globallySubscribed && (globalExpiry <= 0L || globalExpiry > now)) return@map false
    if (account.hasActiveSubscription) return@map false

    val normName = normalizeSyncKey(account.schoolName)
    val cachedIsPaid = sharedPrefs.getBoolean("sub_active_$normName", false)
    if (cachedIsPaid) return@map false

    // Only then does the account's stored flag decide.
    account.isPendingValidation
}

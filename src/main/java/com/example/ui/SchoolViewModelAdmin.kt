/*
 * Admin actions on school accounts, each written both to the remote school document and to the
 * local repository. Sign-in tries the password on SchoolViewModel.ADMIN_ACCOUNT and, if it
 * succeeds, syncs the schools and reloads the admin list. Every edit goes through updateSchool,
 * which launches on viewModelScope, merges a field map remotely, applies the matching copy()
 * locally and reloads the list, so callers return at once and the list refreshes later.
 * Subscription edits share setSubscription.
 */
package com.example.ui

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.example.data.models.SchoolAccount
import kotlinx.coroutines.launch

/**
 * One year of 365 days in milliseconds: 365 × 24 × 3,600,000 = 31,536,000,000. The L suffix keeps
 * the product in Long, since it would overflow Int.
 */
private const val ONE_YEAR_MS = 365L * 24 * 3_600_000L

/**
 * Returns (success, message). A blank password gives false with a prompt to show. A refused
 * sign-in gives false with no message. Success gives true only after syncSchoolsFromRTDB and
 * loadAdminSchools have been called.
 */
suspend fun SchoolViewModel.authenticateAdminWithFirebase(password: String): Pair<Boolean, String?> {
    if (password.isBlank()) return false to "Veuillez saisir le mot de passe administrateur."
    try {
        awaitTask(auth.signInWithEmailAndPassword(SchoolViewModel.ADMIN_ACCOUNT, password))
    } catch (e: Exception) {
        Log.w(SchoolViewModel.TAG, "Admin sign-in refused: ${e.message}")
        return false to null
    }
    syncSchoolsFromRTDB()
    loadAdminSchools()
    return true to null
}

/**
 * Any exception raised while requesting the reset e-mail is logged and reported as false, so none
 * propagates.
 */
suspend fun SchoolViewModel.sendPasswordResetEmail(email: String): Boolean = try {
    awaitTask(auth.sendPasswordResetEmail(email))
    true
} catch (e: Exception) {
    Log.w(SchoolViewModel.TAG, "Reset e-mail failed: ${e.message}")
    false
}

/**
 * Merges [fields] into schools/{email} (read back by syncSchoolsFromSnapshot in the school's app), applies the same
 * change to the local account, then reloads the admin list.
 */
private fun SchoolViewModel.updateSchool(email: String, fields: Map<String, Any?>, local: (SchoolAccount) -> SchoolAccount) {
    // The merge is handed the current local account. If it throws, the error is only logged and
    // the local update and reload below still run.
    viewModelScope.launch {
        try {
            mergeSchoolDoc(email, repository.getSchoolAccountByName(email), fields)
        } catch (e: Exception) {
            Log.w(SchoolViewModel.TAG, "Admin update of $email failed: ${e.message}")
        }
        // The account is read again after the merge. When no local row exists for the e-mail, the
        // local step is skipped and only the list is reloaded.
        repository.getSchoolAccountByName(email)?.let { repository.updateSchoolAccount(local(it)) }
        loadAdminSchools()
    }
}

/**
 * Every subscription change also clears isPendingValidation, both remotely and locally.
 */
private fun SchoolViewModel.setSubscription(email: String, active: Boolean, expiry: Long) = updateSchool(
    email,
    mapOf("hasActiveSubscription" to active, "isPendingValidation" to false, "subscriptionExpiryDate" to expiry)
) { it.copy(hasActiveSubscription = active, isPendingValidation = false, subscriptionExpiryDate = expiry) }

/**
 * A null city is stored as an empty address on both sides. A null phone is sent as null remotely
 * but keeps the previous payment phone locally.
 */
fun SchoolViewModel.approveSchool(email: String, schoolName: String, phone: String?, city: String?, ownerPhone: String, schoolCode: String?) =
    updateSchool(
        email,
        mapOf(
            "displayName" to schoolName, "isPendingValidation" to false, "rejectionReason" to null,
            "paymentPhoneNumber" to phone, "address" to (city ?: ""), "founderPhone" to ownerPhone, "schoolCode" to schoolCode
        )
    ) {
        it.copy(
            displayName = schoolName, isPendingValidation = false, rejectionReason = null,
            paymentPhoneNumber = phone ?: it.paymentPhoneNumber, address = city ?: "", founderPhone = ownerPhone
        )
    }

/**
 * The expiry is one year from now: for example, now = 1,000,000,000,000 gives 1,031,536,000,000.
 */
fun SchoolViewModel.approveSchoolSubscription(email: String) =
    setSubscription(email, true, System.currentTimeMillis() + ONE_YEAR_MS)

/**
 * Rejection also turns the subscription off and ends pending validation.
 */
fun SchoolViewModel.rejectSchool(email: String, reason: String) = updateSchool(
    email,
    mapOf("isPendingValidation" to false, "hasActiveSubscription" to false, "rejectionReason" to reason)
) { it.copy(isPendingValidation = false, hasActiveSubscription = false, rejectionReason = reason) }

/**
 * Deletes schools/{email} from Firestore, then the local row, then reloads the list. The local
 * delete runs even when the remote delete failed.
 */
fun SchoolViewModel.deleteSchool(email: String) {
    viewModelScope.launch {
        try {
            awaitTask(firestore.collection("schools").document(email).delete())
        } catch (e: Exception) {
            Log.w(SchoolViewModel.TAG, "Deleting $email failed: ${e.message}")
        }
        repository.deleteSchoolAccountByName(email)
        loadAdminSchools()
    }
}

/** Activates the account: validated, not rejected, unlocked, with a one-year subscription. */
fun SchoolViewModel.activateSchool(email: String, schoolName: String) {
    // Computed once so that the remote document and the local copy carry the same expiry.
    val expiry = System.currentTimeMillis() + ONE_YEAR_MS
    updateSchool(
        email,
        mapOf(
            "displayName" to schoolName, "hasActiveSubscription" to true, "isPendingValidation" to false,
            "subscriptionExpiryDate" to expiry, "rejectionReason" to null, "isAppLocked" to false, "lockReason" to ""
        )
    ) {
        it.copy(
            displayName = schoolName, hasActiveSubscription = true, isPendingValidation = false,
            subscriptionExpiryDate = expiry, rejectionReason = null, isAppLocked = false, lockReason = ""
        )
    }
}

/**
 * Disabling stores an expiry of 0 rather than a past date.
 */
fun SchoolViewModel.toggleSchoolSubscription(email: String, enabled: Boolean) =
    setSubscription(email, enabled, if (enabled) System.currentTimeMillis() + ONE_YEAR_MS else 0L)

/** Puts the expiry one day in the past, so the school's next sync turns its subscription off. */
fun SchoolViewModel.forceExpireSchool(email: String) =
    setSubscription(email, false, System.currentTimeMillis() - 24 * 3_600_000L)

/**
 * displayName is sent along with the flag, but only onlinePaymentEnabled changes locally. The lock
 * and commission actions below work the same way.
 */
fun SchoolViewModel.toggleSchoolOnlinePayment(email: String, schoolName: String, enabled: Boolean) =
    updateSchool(email, mapOf("displayName" to schoolName, "onlinePaymentEnabled" to enabled)) {
        it.copy(onlinePaymentEnabled = enabled)
    }

fun SchoolViewModel.toggleSchoolAppLock(email: String, schoolName: String, lock: Boolean, reason: String) {
    // A blank reason is stored blank: syncSchoolsFromSnapshot shows its own default for a locked app.
    val finalReason = if (lock) reason.trim() else ""
    // Unlocking always clears the reason, whatever reason was passed.
    updateSchool(email, mapOf("displayName" to schoolName, "isAppLocked" to lock, "lockReason" to finalReason)) {
        it.copy(isAppLocked = lock, lockReason = finalReason)
    }
}

fun SchoolViewModel.resetSchoolCommission(email: String, schoolName: String) =
    updateSchool(email, mapOf("displayName" to schoolName, "unpaidCommission" to 0L)) { it.copy(unpaidCommission = 0L) }

/** Records the reminder on the school's document, with the commission it claims. */
fun SchoolViewModel.sendCommissionReminder(email: String, schoolName: String, amount: Long) = updateSchool(
    email,
    mapOf(
        "displayName" to schoolName, "unpaidCommission" to amount,
        "commissionReminderAmount" to amount, "commissionReminderAt" to System.currentTimeMillis()
    )
) { it.copy(unpaidCommission = amount) }

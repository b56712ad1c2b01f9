/*
 * Merges a Firestore snapshot of school documents into the local repository, updating a matched
 * account or inserting a new one, and swaps the signed-in account for its updated copy when both
 * refer to the same school. Each document is read with a default for every missing field and
 * skipped unless its ID contains '@'. Commission settlement, lock reason and subscription expiry
 * are then derived before the write. Settlement is checked under the cloud ID, the display name
 * and the matched account's names. After the loop, an admin session runs duplicate cleanup and
 * then reloads the admin school list, in that order.
 */
package com.example.ui

import com.example.data.models.SchoolAccount
import com.google.firebase.firestore.QuerySnapshot

/**
 * Must be called from a coroutine. Documents are handled in snapshot order, so if two documents
 * match the same local account, the later one's values win.
 */
suspend fun SchoolViewModel.syncSchoolsFromSnapshot(snapshot: QuerySnapshot) {
    for (doc in snapshot.documents) {
        val cloudSchoolName = doc.id
        // Falling back to the document ID means a document without a display name still has a
        // non-null name for matching and storing.
        val cloudDisplayName = doc.getString("displayName") ?: cloudSchoolName
        val hasSub = doc.getBoolean("hasActiveSubscription") ?: false
        val isPending = doc.getBoolean("isPendingValidation") ?: false
        val cloudFounderPhone = doc.getString("founderPhone") ?: ""
        val cloudFinPwdHash = doc.getString("financierPasswordHash") ?: ""
        val cloudSchoolPwdHash = doc.getString("passwordHash") ?: ""
        val logo = doc.getString("logoBase64")
        val cloudAddress = doc.getString("address") ?: ""
        val payPhone = doc.getString("paymentPhoneNumber")
        val trxId = doc.getString("transactionId")
        val rejReason = doc.getString("rejectionReason")
        // A missing expiry reads as 0, which the subscription check treats as "no expiry date"
        // rather than as expired.
        val cloudExpiry = doc.getLong("subscriptionExpiryDate") ?: 0L
        // A missing or non-positive creation time keeps the local one (the trial start), or is the
        // current time for a new account.
        val cloudCreatedAt = doc.getLong("createdAt")?.takeIf { it > 0L }
        // Online payment defaults to enabled and the lock flag to unlocked when the field is
        // absent.
        val cloudOnlinePaymentEnabled = doc.getBoolean("onlinePaymentEnabled") ?: true
        val cloudIsAppLocked = doc.getBoolean("isAppLocked") ?: false
        val cloudUnpaidCommission = doc.getLong("unpaidCommission") ?: 0L
        val cloudOnlinePaymentsCount = doc.getLong("onlinePaymentsCount")?.toInt() ?: 0
        val cloudOnlinePaymentsTotal = doc.getLong("onlinePaymentsTotal") ?: 0L
        val cloudLockReason = doc.getString("lockReason")

        // Only documents whose ID contains '@' are synced
        if (!cloudSchoolName.contains("@")) continue

        // Look up by exact name first, then by case-insensitive name or display name
        val existingAcc = repository.getSchoolAccountByName(cloudSchoolName)
            ?: repository.getAllSchoolAccounts().firstOrNull {
                // Local accounts with a blank display name are skipped here, so they can only
                // match through their school name.
                it.schoolName.equals(cloudSchoolName, true) || (it.displayName.isNotBlank() && it.displayName.equals(cloudDisplayName, true))
            }

        // If any of up to four names is marked settled on this device, the stored unpaid
        // commission below is forced to zero whatever the cloud says.
        val isSettled = isCommissionSettled(cloudSchoolName) || 
                        isCommissionSettled(cloudDisplayName) || 
                        (existingAcc != null && (isCommissionSettled(existingAcc.schoolName) || isCommissionSettled(existingAcc.displayName)))

        val settledCountLong = getCommissionSettledCount(cloudSchoolName)
        val settledCountDisplay = getCommissionSettledCount(cloudDisplayName)
        val settledCountExisting = existingAcc?.let { getCommissionSettledCount(it.schoolName) } ?: 0
        val maxCounter = maxOf(settledCountLong, settledCountDisplay, settledCountExisting)

        // A locked app uses the cloud lock reason, or a default message when it is blank
        val trimmedCloudLockReason = (cloudLockReason ?: "").trim()
        // When the app is unlocked, the lock reason is cleared to an empty string even if the
        // cloud document still holds one.
        val finalLockReason = if (cloudIsAppLocked) {
            when {
                trimmedCloudLockReason.isNotBlank() -> trimmedCloudLockReason
                else -> "Accès à l'application ScolaPay suspendu par l'administration."
            }
        } else {
            ""
        }

        // School name without the financier prefix
        val cleanSchoolName = if (cloudSchoolName.startsWith("fin_") || cloudSchoolName.startsWith("fin-")) {
            // Drops the four-character prefix, so "fin_a@b" becomes "a@b".
            cloudSchoolName.substring(4)
        } else {
            cloudSchoolName
        }
        // For example, hasSub true with expiry 0 is active. hasSub true with an expiry already
        // past is inactive. hasSub false is always inactive.
        val isSubActive = hasSub && (cloudExpiry <= 0L || cloudExpiry > System.currentTimeMillis())
        val finalExpiry = if (isSubActive) {
            // Taking the larger value means an active subscription never has a later local expiry
            // shortened by sync. An inactive one always stores 0.
            maxOf(cloudExpiry, existingAcc?.subscriptionExpiryDate ?: 0L)
        } else {
            0L
        }

        if (existingAcc != null) {
            // Password hashes, payment phone, transaction ID and logo keep their local values when
            // the cloud value is blank or null, the online payment counters the larger value, and the
            // unpaid commission is zero once settled on this device. The other fields are overwritten
            // with the cloud value.
            val updatedAcc = existingAcc.copy(
                passwordHash = if (cloudSchoolPwdHash.isNotBlank()) cloudSchoolPwdHash else existingAcc.passwordHash,
                financierPasswordHash = if (cloudFinPwdHash.isNotBlank()) cloudFinPwdHash else existingAcc.financierPasswordHash,
                hasActiveSubscription = isSubActive,
                isPendingValidation = isPending,
                paymentPhoneNumber = payPhone ?: existingAcc.paymentPhoneNumber,
                transactionId = trxId ?: existingAcc.transactionId,
                displayName = cloudDisplayName,
                rejectionReason = rejReason,
                createdAt = cloudCreatedAt ?: existingAcc.createdAt,
                address = cloudAddress,
                founderPhone = cloudFounderPhone,
                subscriptionExpiryDate = finalExpiry,
                logoBase64 = logo ?: existingAcc.logoBase64,
                onlinePaymentEnabled = cloudOnlinePaymentEnabled,
                isAppLocked = cloudIsAppLocked,
                unpaidCommission = if (isSettled) 0L else cloudUnpaidCommission,
                onlinePaymentsCount = maxOf(existingAcc.onlinePaymentsCount, cloudOnlinePaymentsCount),
                onlinePaymentsTotal = maxOf(existingAcc.onlinePaymentsTotal, cloudOnlinePaymentsTotal),
                lockReason = finalLockReason
            )
            // The repository is written before the session check, so the session and the stored
            // row get the same object.
            repository.updateSchoolAccount(updatedAcc)

            // Push the updated account to the current session if it refers to the same school
            val current = _schoolAccount.value
            // Removing the financier prefix from the session name lets a financier session such as
            // "fin-x@y" match the cloud school "x@y".
            val currentBase = current?.schoolName?.let { if (it.startsWith("fin_") || it.startsWith("fin-")) it.substring(4) else it }
            // The ID comparison still matches a session whose name differs from both the cloud ID
            // and the display name.
            if (current != null && (
                    current.schoolName.equals(cloudSchoolName, true) || 
                    current.schoolName.equals(cleanSchoolName, true) || 
                    (currentBase != null && currentBase.equals(cleanSchoolName, true)) || 
                    current.displayName.equals(cloudDisplayName, true) ||
                    current.id == existingAcc.id
                )) {
                _schoolAccount.value = updatedAcc
            }
        } else if (cloudSchoolName.contains("@")) {
            // Insert a new account for this document
            val newAcc = SchoolAccount(
                schoolName = cloudSchoolName,
                passwordHash = cloudSchoolPwdHash,
                financierPasswordHash = cloudFinPwdHash,
                hasActiveSubscription = isSubActive,
                isPendingValidation = isPending,
                paymentPhoneNumber = payPhone,
                transactionId = trxId,
                displayName = cloudDisplayName,
                rejectionReason = rejReason,
                createdAt = cloudCreatedAt ?: System.currentTimeMillis(),
                address = cloudAddress,
                founderPhone = cloudFounderPhone,
                subscriptionExpiryDate = finalExpiry,
                logoBase64 = logo,
                onlinePaymentEnabled = cloudOnlinePaymentEnabled,
                isAppLocked = cloudIsAppLocked,
                unpaidCommission = if (isSettled) 0L else cloudUnpaidCommission,
                onlinePaymentsCount = cloudOnlinePaymentsCount,
                onlinePaymentsTotal = cloudOnlinePaymentsTotal,
                lockReason = finalLockReason
            )
            repository.insertSchoolAccountDirect(newAcc)
        }
    }

    // Cleanup runs only for the exact role string "ADMIN", and it runs before the reload so the
    // admin list reflects the merged data.
    if (_userRole.value == "ADMIN") {
        cleanupDuplicateSchoolAccounts()
        loadAdminSchools()
    }
}

/*
 * Local Room row for one school's login and subscription state: founder and financier password
 * hashes, subscription and validation flags with an expiry in epoch milliseconds, and the lock and
 * online-payment commission figures read by the access gate and the admin list. currency defaults
 * to GNF.
 */
package com.example.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "school_accounts")
data class SchoolAccount(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val schoolName: String,
    val passwordHash: String,
    val financierPasswordHash: String,
    val hasActiveSubscription: Boolean,
    val isPendingValidation: Boolean,
    val paymentPhoneNumber: String?,
    val transactionId: String?,
    val displayName: String,
    val rejectionReason: String?,
    val createdAt: Long,
    val address: String,
    val founderPhone: String,
    val subscriptionExpiryDate: Long,
    val currency: String = "GNF",
    val logoBase64: String?,
    val onlinePaymentEnabled: Boolean,
    val isAppLocked: Boolean,
    val unpaidCommission: Long,
    val onlinePaymentsCount: Int,
    val onlinePaymentsTotal: Long,
    val lockReason: String?
)

package com.example.ui

/**
 * The administrator's view of one school: its local account merged with its `schools/{email}`
 * document (registration fields, subscription, lock and commission state). Built by
 * [SchoolViewModel.loadAdminSchools].
 */
data class SchoolAdminItem(
    val email: String,
    val schoolName: String,
    val displayName: String,
    val mobileNumber: String,
    val region: String,
    val founderPhone: String,
    val schoolCode: String,
    val founderName: String,
    val creatorEmail: String,
    val onlinePaymentsCount: Int,
    val onlinePaymentsTotal: Long,
    val unpaidCommission: Long,
    val hasActiveSubscription: Boolean,
    val isPendingValidation: Boolean,
    val subscriptionExpiryDate: Long,
    val isAppLocked: Boolean,
    val lockReason: String,
    val onlinePaymentEnabled: Boolean,
    val rejectionReason: String?,
    val createdAt: Long
)

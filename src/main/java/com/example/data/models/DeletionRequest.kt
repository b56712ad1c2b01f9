package com.example.data.models

/**
 * A request to delete a payment, stored as the Firestore document
 * schools/{schoolName}/deletionRequests/{id}; not a Room entity. The payment and its student are named by their
 * remote ids, which every device shares.
 */
data class DeletionRequest(
    val id: String = "",
    val paymentRemoteId: String = "",
    val studentRemoteId: String = "",
    val studentName: String = "",
    val amount: Long = 0L,
    val paymentReason: String = "",
    val requestedBy: String = "",
    val requestedAt: Long = 0L
)

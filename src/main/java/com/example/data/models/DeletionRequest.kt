package com.example.data.models

/**
 * A request to delete a payment, stored as the Firestore document
 * schools/{schoolName}/deletionRequests/{id}; not a Room entity.
 */
data class DeletionRequest(
    val id: String = "",
    val paymentId: Int = 0,
    val studentId: Int = 0,
    val studentName: String = "",
    val amount: Long = 0L,
    val paymentReason: String = "",
    val requestedBy: String = "",
    val requestedAt: Long = 0L
)

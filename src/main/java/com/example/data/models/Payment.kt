/*
 * Room row for one payment, tied to its student by local studentId; the nullable cancellation
 * fields describe a payment flagged isCancelled.
 */
package com.example.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "payments")
data class Payment(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val schoolId: Int,
    val studentId: Int,
    val amount: Long,
    val date: Long,
    val reason: String,
    val remoteId: String,
    val paymentMethod: String,
    val isCancelled: Boolean,
    val cancellationReason: String?,
    val cancelledBy: String?,
    val cancelledAt: Long?
)

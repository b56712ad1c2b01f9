/*
 * Room row for one school expense; amount is a whole Long and date defaults to creation time in
 * epoch milliseconds.
 */
package com.example.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "expenses")
data class Expense(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val schoolId: Int,
    val amount: Long,
    val date: Long = System.currentTimeMillis(),
    val reason: String,
    val section: String,
    val remoteId: String,
    val schoolYear: String
)

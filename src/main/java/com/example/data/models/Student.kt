/*
 * Room row for one pupil of a school, placed by section, grade and schoolYear; fees are whole
 * amounts and photoBase64 holds an optional encoded image.
 */
package com.example.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "students")
data class Student(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val schoolId: Int,
    val firstName: String,
    val lastName: String,
    val grade: String,
    val section: String,
    val remoteId: String,
    val parentWhatsApp: String?,
    val registrationFee: Long,
    val reenrollmentFee: Long,
    val photoBase64: String?,
    val schoolYear: String
)

/*
 * Room row for one student's scores in one subject and term, keeping local and remote ids of both;
 * either score may be null.
 */
package com.example.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "grades")
data class StudentGrade(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val schoolId: Int,
    val studentId: Int,
    val studentRemoteId: String,
    val subjectId: Int,
    val subjectRemoteId: String,
    val term: String,
    val evaluationScore: Float?,
    val examScore: Float?,
    val teacherComment: String?,
    val remoteId: String
)

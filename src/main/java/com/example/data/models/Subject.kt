/*
 * Room row for one subject of a section and grade, with its coefficient and maximum score.
 */
package com.example.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "subjects")
data class Subject(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val schoolId: Int,
    val section: String,
    val grade: String,
    val name: String,
    val coefficient: Int,
    val maxScore: Float,
    val remoteId: String
)

/*
 * Keeps only grades whose studentId belongs to one of the given students, using a set for lookup.
 */
package com.example.ui

import com.example.data.models.Student
import com.example.data.models.StudentGrade

fun filterGradesByStudents(grades: List<StudentGrade>, students: List<Student>): List<StudentGrade> {
    val studentIds = students.map { it.id }.toSet()
    return grades.filter { it.studentId in studentIds }
}

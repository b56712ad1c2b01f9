package com.example.ui

import com.example.data.models.Payment
import com.example.data.models.Student

internal fun SchoolViewModel.paymentsOfStudents(
    payments: List<Payment>,
    students: List<Student>
): List<Payment> {
    // Payments whose studentId matches none of the students are dropped; empty students yields an
    // empty list.
    val studentIds = students.map { it.id }.toSet()
    return payments.filter { it.studentId in studentIds }
}

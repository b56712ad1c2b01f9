package com.example.ui

import com.example.data.models.Payment
import com.example.data.models.Student

internal fun SchoolViewModel.paymentsOfStudents(
    authorizedPayments: List<Payment>,
    authorizedStudents: List<Student>
): List<Payment> {
    // Payments whose studentId matches no authorized student are dropped; empty students yields an
    // empty list.
    val authorizedIds = authorizedStudents.map { it.id }.toSet()
    return authorizedPayments.filter { it.studentId in authorizedIds }
}

/*
 * Saves an expense through the repository, then mirrors it to Firestore under the account's
 * expenses collection, keyed by a fresh UUID.
 */
package com.example.ui

import android.util.Log

import com.example.data.models.Expense

import java.util.UUID

suspend fun insertExpense(
    description: String,
    category: String,
    schoolId: Int,
    amount: Long,
    section: String,
    schoolYear: String,
    viewModel: SchoolViewModel,
    accountEmail: String
) {
    // Example: category "Books" with description "Math" gives "Books - Math", and a blank
    // description leaves just "Books".
    val reason = if (description.isNotBlank()) "$category - $description" else category
    // The same random id is stored locally and keys the Firestore document.
    val remoteId = UUID.randomUUID().toString()
    val expense = Expense(
        schoolId = schoolId,
        amount = amount,
        reason = reason,
        section = section,
        remoteId = remoteId,
        schoolYear = schoolYear
    )
    viewModel.repository.insertExpense(expense)
    // Runs only after the local insert returns; a Firestore failure is only logged, so the local
    // row stays and schoolId is not sent.
    viewModel.getFirestore().collection("schools")
        .document(accountEmail)
        .collection("expenses")
        .document(remoteId)
        .set(
            mapOf(
                "amount" to expense.amount,
                "reason" to expense.reason,
                "section" to expense.section,
                "date" to expense.date,
                "schoolYear" to schoolYear
            )
        )
        .addOnFailureListener { e ->
            Log.e("ScolaPay-Firebase", "Error syncing to Firebase", e)
        }
}

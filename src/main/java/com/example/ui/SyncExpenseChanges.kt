/*
 * Applies a Firestore query snapshot's expense changes to the local repository for one school.
 * Each document change is matched to a local expense by document id, then deleted, updated or
 * inserted.
 */
package com.example.ui

import com.example.data.models.Expense
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot

internal suspend fun SchoolViewModel.syncExpenseChanges(snapshot: QuerySnapshot, schoolId: Int) {
    for (change in snapshot.documentChanges) {
        val doc = change.document
        val remoteId = doc.id
        // This lookup decides both what a removal deletes and whether a kept document updates or
        // inserts.
        val localExpense = repository.getExpenseByRemoteId(remoteId)

        if (change.type == DocumentChange.Type.REMOVED) {
            // Removing a document with no local copy does nothing.
            localExpense?.let {
                repository.deleteExpense(it.id)
            }
        } else {
            // Le champ date peut être un Long, un Number, un Timestamp ou une String
            val dateValue = when (val rawDate = doc.get("date")) {
                is Long -> rawDate
                is Number -> rawDate.toLong()
                is Timestamp -> rawDate.toDate().time
                is String -> rawDate.toLongOrNull() ?: System.currentTimeMillis()
                else -> System.currentTimeMillis()
            }

            // A missing date, or a date string that fails to parse, becomes the current time;
            // other missing fields get fixed defaults.
            val expense = Expense(
                id = localExpense?.id ?: 0,
                schoolId = schoolId,
                amount = doc.getLong("amount") ?: 0L,
                date = dateValue,
                reason = doc.getString("reason") ?: "",
                section = doc.getString("section") ?: "Général",
                remoteId = remoteId,
                schoolYear = doc.getString("schoolYear") ?: "2025-2026"
            )
            // An update reuses the local row's id; an insert passes id 0.
            if (localExpense != null) repository.updateExpense(expense) else repository.insertExpense(expense)
        }
    }
}

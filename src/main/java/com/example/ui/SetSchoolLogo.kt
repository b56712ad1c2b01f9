/*
 * Replaces the school's logo in memory, in the local repository and in Firestore, in that order.
 */
package com.example.ui

import android.util.Log
import com.example.data.models.SchoolAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions

suspend fun SchoolViewModel.setSchoolLogo(account: SchoolAccount, base64: String) {
    val updated = account.copy(logoBase64 = base64)
    // The in-memory account changes before the repository update suspends.
    _schoolAccount.value = updated
    repository.updateSchoolAccount(updated)
    // The school document is keyed by the signed-in e-mail, falling back to the school name
    val documentId = FirebaseAuth.getInstance().currentUser?.email?.takeIf { it.isNotBlank() }
        ?: account.schoolName
    // A merge writes only logoBase64 and keeps the document's other fields; failures are logged as
    // warnings, not rethrown.
    firestore.collection("schools").document(documentId)
        .set(
            mapOf("logoBase64" to base64), SetOptions.merge()
        )
        .addOnFailureListener { e ->
            Log.w("ScolaPay-Firebase", "Notice updating logo: ${e.message}")
        }

}

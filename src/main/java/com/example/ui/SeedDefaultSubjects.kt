/*
 * Inserts one local subject for each default triple of name, coefficient and maxScore and, when an
 * e-mail is given, mirrors it to that school's Firestore subjects subcollection.
 */
package com.example.ui

import android.util.Log
import com.example.data.models.Subject
import java.util.UUID

suspend fun SchoolViewModel.seedDefaultSubjects(
    defaultSubjects: List<Triple<String, Int, Float>>,
    schoolId: Int,
    section: String,
    grade: String,
    email: String?
) {
    // Each subject gets a fresh random UUID, used both as its stored remoteId and as its Firestore
    // document id.
    defaultSubjects.forEach { (name, coefficient, maxScore) ->
        val remoteId = UUID.randomUUID().toString()
        // For the "LE PRIMAIRE" and "LA MATERNELLE" sections, the triple's maxScore is replaced by
        // 10.
        val subject = Subject(
            schoolId = schoolId,
            section = section,
            grade = grade,
            name = name,
            coefficient = coefficient,
            maxScore = if (section == "LE PRIMAIRE" || section == "LA MATERNELLE") 10f else maxScore,
            remoteId = remoteId
        )
        repository.insertSubject(subject)
        // The Firestore write is not awaited and its failures are only logged, so the local insert
        // stands either way.
        email?.let { mail ->
            firestore.collection("schools").document(mail).collection("subjects").document(remoteId)
                .set( mapOf(
                        "section" to subject.section,
                        "grade" to subject.grade,
                        "name" to subject.name,
                        "coefficient" to subject.coefficient,
                        "maxScore" to subject.maxScore
                    )
                )
                .addOnFailureListener { e -> Log.e("ScolaPay-Firebase", "Error syncing to Firebase", e) }
        }

    }
}

/*
 * Applies a Firestore grades query snapshot to the local repository, one document change at a time
 * and in snapshot order. A removed document deletes the matching local grade, found by remote id.
 * An added or modified document is written as a grade after its student and subject remote ids are
 * resolved to local ids. When either is not stored locally, it is read from the school's Firestore
 * subcollection under the given email, inserted, then looked up again. A change whose references
 * still cannot be resolved is skipped without error.
 */
package com.example.ui

import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot

internal suspend fun SchoolViewModel.syncGradesFromSnapshot(
    snapshot: QuerySnapshot,
    email: String,
    schoolId: Int
) {
    snapshot.documentChanges.forEach { change ->
        val doc = change.document
        val gradeRemoteId = doc.id
            // The local grade is looked up before the change type is checked, so both the delete
            // path and the update path use the same row.
            val existingGrade = repository.getGradeByRemoteId(gradeRemoteId)
            if (change.type == DocumentChange.Type.REMOVED) {
                if (existingGrade != null) {
                    repository.deleteGradeById(existingGrade.id)
                }
                // This acts as a continue: a removal for a grade that was never stored locally
                // does nothing.
                return@forEach
            }
            // A grade lacking either remote reference is skipped rather than stored with blank
            // links.
            val studentRemoteId = doc.getString("studentRemoteId") ?: return@forEach
            val subjectRemoteId = doc.getString("subjectRemoteId") ?: return@forEach

            var studentId = repository.getStudentIdByRemoteId(studentRemoteId)
            if (studentId == null) {
                // Missing student is fetched from Firestore; a failed fetch just skips the grade
                try {
                    val studentDoc = awaitTask(
                        getFirestore().collection("schools").document(email)
                            .collection("students").document(studentRemoteId).get()
                    )
                    // A null or missing document leaves studentId null, so the grade is dropped by
                    // the check below.
                    if (studentDoc != null && studentDoc.exists()) {
                        val student = Student(
                            schoolId = schoolId,
                            firstName = studentDoc.getString("firstName") ?: "",
                            lastName = studentDoc.getString("lastName") ?: "",
                            grade = studentDoc.getString("grade") ?: "",
                            section = studentDoc.getString("section") ?: "Non défini",
                            remoteId = studentRemoteId,
                            parentWhatsApp = studentDoc.getString("parentWhatsApp"),
                            registrationFee = studentDoc.getLong("registrationFee") ?: 0,
                            reenrollmentFee = studentDoc.getLong("reenrollmentFee") ?: 0,
                            photoBase64 = studentDoc.getString("photoBase64"),
                            schoolYear = studentDoc.getString("schoolYear") ?: "2026-2027"
                        )
                        repository.insertStudent(student)
                        // The local id is read back by remote id because the result of
                        // insertStudent is not used here.
                        studentId = repository.getStudentIdByRemoteId(studentRemoteId)
                    }
                } catch (e: Exception) {
                }
            }
            if (studentId == null) return@forEach

            var subjectId = repository.getSubjectIdByRemoteId(subjectRemoteId)
            if (subjectId == null) {
                // Missing subject is fetched from Firestore; a failed fetch just skips the grade
                try {
                    val subjectDoc = awaitTask(
                        getFirestore().collection("schools").document(email)
                            .collection("subjects").document(subjectRemoteId).get()
                    )
                    if (subjectDoc != null && subjectDoc.exists()) {
                        val section = subjectDoc.getString("section") ?: ""
                        val grade = subjectDoc.getString("grade") ?: ""
                        // For the sections LE PRIMAIRE and LA MATERNELLE, maxScore is forced to 10
                        // whatever the stored value is. For example, a stored 20 becomes 10f
                        // there. Other sections use the stored number, or 20f if it is absent or
                        // not numeric. The coefficient defaults to 1.
                        val subject = Subject(
                            schoolId = schoolId,
                            section = section,
                            grade = grade,
                            name = subjectDoc.getString("name") ?: "",
                            coefficient = subjectDoc.getLong("coefficient")?.toInt() ?: 1,
                            maxScore = if (section == "LE PRIMAIRE" || section == "LA MATERNELLE") 10f else ((subjectDoc.get("maxScore") as? Number)?.toFloat() ?: 20f),
                            remoteId = subjectRemoteId
                        )
                        repository.insertSubject(subject)
                        subjectId = repository.getSubjectIdByRemoteId(subjectRemoteId)
                    }
                } catch (e: Exception) {
                }
            }
            if (subjectId == null) return@forEach

            // A missing term defaults to the first trimester. Absent scores stay null, so a grade
            // may carry only one of the two scores.
            val term = doc.getString("term") ?: "1er Trimestre"
            val evaluationScore = doc.getDouble("evaluationScore")?.toFloat()
            val examScore = doc.getDouble("examScore")?.toFloat()
            val teacherComment = doc.getString("teacherComment")

            // The id falls back to 0 when no local grade exists for this remote id.
            val studentGrade = StudentGrade(
                id = existingGrade?.id ?: 0,
                schoolId = schoolId,
                studentId = studentId,
                studentRemoteId = studentRemoteId,
                subjectId = subjectId,
                subjectRemoteId = subjectRemoteId,
                term = term,
                evaluationScore = evaluationScore,
                examScore = examScore,
                teacherComment = teacherComment,
                remoteId = gradeRemoteId
            )
            // An existing grade keeps its local id in the record passed to insertGrade, while a
            // new grade goes in with id 0.
            if (existingGrade != null) {
                repository.insertGrade(studentGrade.copy(id = existingGrade.id))
            } else {
                repository.insertGrade(studentGrade)
            }
    }
}

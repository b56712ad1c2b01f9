package com.example.ui

import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.QuerySnapshot

/**
 * Applies one Firestore grade snapshot to the local store, keyed by document id as remoteId;
 * students and subjects the grade points to are pulled in first when absent locally.
 */
internal suspend fun SchoolViewModel.syncGradesFromSnapshot(
    snapshot: QuerySnapshot,
    email: String,
    schoolId: Int
) {
    snapshot.documentChanges.forEach { change ->
        val doc = change.document
        val gradeRemoteId = doc.id
            // Looked up before the type check so a removal can find the local row and an add or
            // modify keeps the same local id.
            val existingGrade = repository.getGradeByRemoteId(gradeRemoteId)
            // A removal for a grade never stored locally is ignored.
            if (change.type == DocumentChange.Type.REMOVED) {
                if (existingGrade != null) {
                    repository.deleteGradeById(existingGrade.id)
                }
                return@forEach
            }
            // A grade without both references cannot be linked and is skipped.
            val studentRemoteId = doc.getString("studentRemoteId") ?: return@forEach
            val subjectRemoteId = doc.getString("subjectRemoteId") ?: return@forEach

            var studentId = repository.getStudentIdByRemoteId(studentRemoteId)
            if (studentId == null) {
                // Missing student is fetched from Firestore; a failed fetch just skips the grade
                try {
                    val stDoc = awaitTask(
                        getFirestore().collection("schools").document(email)
                            .collection("students").document(studentRemoteId).get()
                    )
                    if (stDoc != null && stDoc.exists()) {
                        val s = Student(
                            schoolId = schoolId,
                            firstName = stDoc.getString("firstName") ?: "",
                            lastName = stDoc.getString("lastName") ?: "",
                            grade = stDoc.getString("grade") ?: "",
                            section = stDoc.getString("section") ?: "Non défini",
                            remoteId = studentRemoteId,
                            parentWhatsApp = stDoc.getString("parentWhatsApp"),
                            registrationFee = stDoc.getLong("registrationFee") ?: 0,
                            reenrollmentFee = stDoc.getLong("reenrollmentFee") ?: 0,
                            photoBase64 = stDoc.getString("photoBase64"),
                            schoolYear = stDoc.getString("schoolYear") ?: "2026-2027"
                        )
                        repository.insertStudent(s)
                        // The id is read back by remoteId after the insert; if the read still
                        // gives null the grade is skipped below.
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
                    val subDoc = awaitTask(
                        getFirestore().collection("schools").document(email)
                            .collection("subjects").document(subjectRemoteId).get()
                    )
                    if (subDoc != null && subDoc.exists()) {
                        val sec = subDoc.getString("section") ?: ""
                        val grade = subDoc.getString("grade") ?: ""
                        val s = Subject(
                            schoolId = schoolId,
                            section = sec,
                            grade = grade,
                            name = subDoc.getString("name") ?: "",
                            coefficient = subDoc.getLong("coefficient")?.toInt() ?: 1,
                            maxScore = if (sec == "LE PRIMAIRE" || sec == "LA MATERNELLE") 10f else ((subDoc.get("maxScore") as? Number)?.toFloat() ?: 20f),
                            remoteId = subjectRemoteId
                        )
                        repository.insertSubject(s)
                        subjectId = repository.getSubjectIdByRemoteId(subjectRemoteId)
                    }
                } catch (e: Exception) {
                }
            }
            if (subjectId == null) return@forEach

            // A grade with no term is filed under the first term.
            val term = doc.getString("term") ?: "1er Trimestre"
            // Scores stay null when absent, so a missing score is kept apart from a score of zero.
            val evalScore = doc.getDouble("evaluationScore")?.toFloat()
            val examSc = doc.getDouble("examScore")?.toFloat()
            val comment = doc.getString("teacherComment")

            val gradeObj = StudentGrade(
                id = existingGrade?.id ?: 0,
                schoolId = schoolId,
                studentId = studentId,
                studentRemoteId = studentRemoteId,
                subjectId = subjectId,
                subjectRemoteId = subjectRemoteId,
                term = term,
                evaluationScore = evalScore,
                examScore = examSc,
                teacherComment = comment,
                remoteId = gradeRemoteId
            )
            if (existingGrade != null) {
                repository.insertGrade(gradeObj.copy(id = existingGrade.id))
            } else {
                repository.insertGrade(gradeObj)
            }
    }
}

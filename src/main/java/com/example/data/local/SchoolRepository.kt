/*
 * Mirrors SchoolDao call for call, in two kinds. Functions returning Flow keep emitting one
 * school's current rows as the tables change, while suspend functions run a single query or write
 * and return. Observed lists are scoped by schoolId, and the remoteId lookups tie a local row to
 * the Firestore document that shares its id.
 */
package com.example.data.local

import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import kotlinx.coroutines.flow.Flow

/**
 * The view model's single access point to the local database; every call hands on to SchoolDao.
 */
class SchoolRepository(private val dao: SchoolDao) {
    fun getAllStudents(schoolId: Int): Flow<List<Student>> = dao.getAllStudents(schoolId)
    fun getAllSubjects(schoolId: Int): Flow<List<Subject>> = dao.getAllSubjects(schoolId)
    fun getAllPayments(schoolId: Int): Flow<List<Payment>> = dao.getAllPayments(schoolId)
    fun getAllExpenses(schoolId: Int): Flow<List<Expense>> = dao.getAllExpenses(schoolId)
    fun getAllGrades(schoolId: Int): Flow<List<StudentGrade>> = dao.getAllGrades(schoolId)
    /**
     * Spans every school's account, not one schoolId; the view model filters and groups the
     * result.
     */
    suspend fun getAllSchoolAccounts(): List<SchoolAccount> = dao.getAllSchoolAccounts()
    suspend fun getSchoolAccountByName(name: String): SchoolAccount? = dao.getSchoolAccountByName(name)
    suspend fun updateSchoolAccount(account: SchoolAccount) = dao.updateSchoolAccount(account)
    /**
     * The view model re-inserts a kept account, id included, after deleting its duplicates by
     * name.
     */
    suspend fun insertSchoolAccountDirect(account: SchoolAccount) = dao.insertSchoolAccount(account)
    suspend fun getExpenseByRemoteId(remoteId: String): Expense? = dao.getExpenseByRemoteId(remoteId)
    suspend fun insertExpense(expense: Expense) = dao.insertExpense(expense)
    suspend fun updateExpense(expense: Expense) = dao.updateExpense(expense)
    suspend fun deleteExpense(id: Int) = dao.deleteExpenseById(id)
    suspend fun getGradeByRemoteId(remoteId: String): StudentGrade? = dao.getGradeByRemoteId(remoteId)
    suspend fun deleteGradeById(id: Int) = dao.deleteGradeById(id)
    suspend fun insertGrade(grade: StudentGrade) = dao.insertGrade(grade)
    /**
     * Gives only the local id, or null when no student row carries that remoteId.
     */
    suspend fun getStudentIdByRemoteId(remoteId: String): Int? = dao.getStudentIdByRemoteId(remoteId)
    suspend fun insertStudent(student: Student) = dao.insertStudent(student)
    suspend fun getSubjectIdByRemoteId(remoteId: String): Int? = dao.getSubjectIdByRemoteId(remoteId)
    suspend fun insertSubject(subject: Subject) = dao.insertSubject(subject)

    suspend fun insertPayment(payment: Payment) = dao.insertPayment(payment)
    suspend fun updatePayment(payment: Payment) = dao.updatePayment(payment)
    suspend fun deletePaymentById(paymentId: Int) = dao.deletePaymentById(paymentId)
    suspend fun getPaymentByRemoteId(remoteId: String): Payment? = dao.getPaymentByRemoteId(remoteId)
    /**
     * Observed by local studentId, whatever the school.
     */
    fun getPaymentsForStudent(studentId: Int): Flow<List<Payment>> = dao.getPaymentsForStudent(studentId)
    suspend fun getStudentById(studentId: Int): Student? = dao.getStudentById(studentId)
    /**
     * Direct variants return the rows once instead of a Flow that keeps emitting.
     */
    suspend fun getAllStudentsDirect(schoolId: Int): List<Student> = dao.getAllStudentsDirect(schoolId)
    suspend fun getAllPaymentsDirect(schoolId: Int): List<Payment> = dao.getAllPaymentsDirect(schoolId)
    suspend fun updateSubject(subject: Subject) = dao.updateSubject(subject)
    suspend fun deleteSubjectById(subjectId: Int) = dao.deleteSubjectById(subjectId)
    suspend fun getFirstSchoolAccount(): SchoolAccount? = dao.getFirstSchoolAccount()
    /**
     * schoolName may be null; both the name and the id go to the DAO.
     */
    suspend fun unlockSchoolByNameOrId(schoolName: String?, schoolId: Int, expiryDate: Long) =
        dao.unlockSchoolByNameOrId(schoolName, schoolId, expiryDate)
    suspend fun activateSubscription(schoolId: Int, expiryDate: Long) = dao.activateSubscription(schoolId, expiryDate)
    /**
     * The view model calls this once per distinct spelling of a duplicated school name.
     */
    suspend fun deleteSchoolAccountByName(name: String) = dao.deleteSchoolAccountByName(name)
    /**
     * Subjects of one school narrowed to a section and grade, observed as they change.
     */
    fun getSubjectsForGrade(schoolId: Int, section: String, grade: String): Flow<List<Subject>> =
        dao.getSubjectsForGrade(schoolId, section, grade)
}

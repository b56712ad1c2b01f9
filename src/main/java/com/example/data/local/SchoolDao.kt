/*
 * Room data access for a school app's students, subjects, payments, grades, expenses and school
 * accounts, with most queries scoped to one schoolId. Reads often come in pairs: Flow queries
 * re-emit whenever Room sees their table change, while the Direct suspend versions return a single
 * snapshot. Rows are addressed either by the local integer id or by a string remoteId, and the
 * deduplicate queries collapse repeated rows by keeping the lowest id of each group. Account
 * queries track subscription state through isSubscriptionActive and paymentStatus, and two sum
 * queries total money per school.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import kotlinx.coroutines.flow.Flow

@Dao
interface SchoolDao {
    /**
     * Sorted by fullName in SQLite's default binary collation, so uppercase names sort before
     * lowercase ones, for example "Zara" before "adam".
     */
    @Query("SELECT * FROM students WHERE schoolId = :schoolId ORDER BY fullName ASC")
    fun getAllStudents(schoolId: Int): Flow<List<Student>>

    /**
     * Same query as getAllStudents but read once, for callers that need the current list inside a
     * coroutine rather than a stream.
     */
    @Query("SELECT * FROM students WHERE schoolId = :schoolId ORDER BY fullName ASC")
    suspend fun getAllStudentsDirect(schoolId: Int): List<Student>

    @Query("SELECT * FROM students WHERE id = :studentId")
    suspend fun getStudentById(studentId: Int): Student?

    @Query("SELECT * FROM students WHERE remoteId = :remoteId")
    suspend fun getStudentByRemoteId(remoteId: String?): Student?

    @Query("SELECT id FROM students WHERE remoteId = :remoteId")
    suspend fun getStudentIdByRemoteId(remoteId: String?): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudent(student: Student)

    /**
     * Matches the row by the entity's primary key; if no row has that key nothing is written,
     * unlike insertStudent, which would add one.
     */
    @Update
    suspend fun updateStudent(student: Student)

    @Query("DELETE FROM students WHERE id = :studentId")
    suspend fun deleteStudentById(studentId: Int)

    /**
     * In SQL, remoteId = NULL is never true, so passing null deletes no rows rather than every row
     * lacking a remoteId; the remoteId lookups likewise return null for a null argument.
     */
    @Query("DELETE FROM students WHERE remoteId = :remoteId")
    suspend fun deleteStudentByRemoteId(remoteId: String?)

    /**
     * Clears every student row of one school in a single statement; rows of other schools are
     * untouched.
     */
    @Query("DELETE FROM students WHERE schoolId = :schoolId")
    suspend fun deleteStudentsBySchoolId(schoolId: Int)

    @Query("SELECT * FROM subjects WHERE schoolId = :schoolId ORDER BY subjectName ASC")
    fun getAllSubjects(schoolId: Int): Flow<List<Subject>>

    @Query("SELECT * FROM subjects WHERE schoolId = :schoolId ORDER BY subjectName ASC")
    suspend fun getAllSubjectsDirect(schoolId: Int): List<Subject>

    /**
     * Returns the subjects of one section and target grade within a school; an empty list is
     * emitted when none match.
     */
    @Query("SELECT * FROM subjects WHERE section = :section AND targetGrade = :grade AND schoolId = :schoolId")
    fun getSubjectsForGrade(schoolId: Int, section: String, grade: String): Flow<List<Subject>>

    @Query("SELECT * FROM subjects WHERE remoteId = :remoteId")
    suspend fun getSubjectByRemoteId(remoteId: String?): Subject?

    @Query("SELECT id FROM subjects WHERE remoteId = :remoteId")
    suspend fun getSubjectIdByRemoteId(remoteId: String?): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubject(subject: Subject)

    @Update
    suspend fun updateSubject(subject: Subject)

    @Query("DELETE FROM subjects WHERE id = :subjectId")
    suspend fun deleteSubjectById(subjectId: Int)

    @Query("DELETE FROM subjects WHERE remoteId = :remoteId")
    suspend fun deleteSubjectByRemoteId(remoteId: String?)

    @Query("DELETE FROM subjects WHERE schoolId = :schoolId")
    suspend fun deleteSubjectsBySchoolId(schoolId: Int)

    /**
     * Keeps the lowest id in each group, within each school; rows without a remoteId are grouped
     * by fullName, grade and section taken as separate columns.
     */
    @Query("DELETE FROM students WHERE id NOT IN (SELECT MIN(id) FROM students GROUP BY schoolId, remoteId, IFNULL(remoteId, fullName), IFNULL(remoteId, grade), IFNULL(remoteId, section))")
    suspend fun deduplicateStudents()

    /**
     * Subjects without a remoteId are keyed, within their school, by subjectName, section and
     * targetGrade as separate columns; the oldest id of each key survives.
     */
    @Query("DELETE FROM subjects WHERE id NOT IN (SELECT MIN(id) FROM subjects GROUP BY schoolId, remoteId, IFNULL(remoteId, subjectName), IFNULL(remoteId, section), IFNULL(remoteId, targetGrade))")
    suspend fun deduplicateSubjects()

    @Query("SELECT * FROM payments WHERE schoolId = :schoolId ORDER BY paymentDate DESC")
    fun getAllPayments(schoolId: Int): Flow<List<Payment>>

    @Query("SELECT * FROM payments WHERE schoolId = :schoolId ORDER BY paymentDate DESC")
    suspend fun getAllPaymentsDirect(schoolId: Int): List<Payment>

    @Query("SELECT * FROM payments WHERE id = :paymentId")
    suspend fun getPaymentById(paymentId: Int): Payment?

    @Query("SELECT * FROM payments WHERE remoteId = :remoteId")
    suspend fun getPaymentByRemoteId(remoteId: String?): Payment?

    @Query("SELECT * FROM payments WHERE studentId = :studentId ORDER BY paymentDate DESC")
    fun getPaymentsForStudent(studentId: Int): Flow<List<Payment>>

    /**
     * REPLACE means a payment whose primary key already exists causes the stored row to be deleted
     * and this one inserted, instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPayment(payment: Payment)

    @Update
    suspend fun updatePayment(payment: Payment)

    @Query("DELETE FROM payments WHERE id = :paymentId")
    suspend fun deletePaymentById(paymentId: Int)

    @Query("DELETE FROM payments WHERE remoteId = :remoteId")
    suspend fun deletePaymentByRemoteId(remoteId: String?)

    @Query("DELETE FROM payments WHERE schoolId = :schoolId")
    suspend fun deletePaymentsBySchoolId(schoolId: Int)

    /**
     * Payments are grouped by studentId and amountPaid plus remoteId, or paymentDate as text when
     * remoteId is null, and only the lowest id of each group survives. For example, two rows for
     * studentId 4 paying 5000 with null remoteId and the same paymentDate collapse to the one with
     * the smaller id, while a third on a different date stays.
     */
    @Query("DELETE FROM payments WHERE id NOT IN (SELECT MIN(id) FROM payments GROUP BY studentId, amountPaid, IFNULL(remoteId, CAST(paymentDate AS TEXT)))")
    suspend fun deduplicatePayments()

    @Query("SELECT * FROM student_grades WHERE schoolId = :schoolId ORDER BY createdAt DESC")
    fun getAllGrades(schoolId: Int): Flow<List<StudentGrade>>

    @Query("SELECT * FROM student_grades WHERE schoolId = :schoolId ORDER BY createdAt DESC")
    suspend fun getAllGradesDirect(schoolId: Int): List<StudentGrade>

    @Query("SELECT * FROM student_grades WHERE remoteId = :remoteId")
    suspend fun getGradeByRemoteId(remoteId: String?): StudentGrade?

    @Query("SELECT * FROM student_grades WHERE schoolId = :schoolId AND studentId = :studentId AND subjectId = :subjectId AND term = :term LIMIT 1")
    suspend fun getExistingGrade(schoolId: Int, studentId: Int, subjectId: Int, term: String): StudentGrade?

    @Query("SELECT * FROM student_grades WHERE studentId = :studentId AND schoolId = :schoolId ORDER BY term DESC")
    fun getAllGradesForStudent(schoolId: Int, studentId: Int): Flow<List<StudentGrade>>

    /**
     * Term matching is exact text equality, so the term must be queried in the same form it was
     * stored.
     */
    @Query("SELECT * FROM student_grades WHERE studentId = :studentId AND term = :term AND schoolId = :schoolId")
    fun getGradesForStudentAndTerm(schoolId: Int, studentId: Int, term: String): Flow<List<StudentGrade>>

    @Query("SELECT * FROM student_grades WHERE term = :term AND schoolId = :schoolId")
    fun getAllGradesForTerm(schoolId: Int, term: String): Flow<List<StudentGrade>>

    /**
     * getExistingGrade finds the row for a student, subject and term; keeping its id on the new
     * grade makes this REPLACE insert overwrite it rather than add a second row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGrade(grade: StudentGrade)

    @Query("DELETE FROM student_grades WHERE id = :gradeId")
    suspend fun deleteGradeById(gradeId: Int)

    @Query("DELETE FROM student_grades WHERE remoteId = :remoteId")
    suspend fun deleteGradeByRemoteId(remoteId: String?)

    @Query("DELETE FROM student_grades WHERE schoolId = :schoolId")
    suspend fun deleteGradesBySchoolId(schoolId: Int)

    /**
     * Rows lacking a remoteId are keyed by studentId, subjectId, term and section as separate
     * columns, so studentId 1 with subjectId 23 stays apart from studentId 12 with subjectId 3.
     */
    @Query("DELETE FROM student_grades WHERE id NOT IN (SELECT MIN(id) FROM student_grades GROUP BY remoteId, IFNULL(remoteId, studentId), IFNULL(remoteId, subjectId), IFNULL(remoteId, term), IFNULL(remoteId, section))")
    suspend fun deduplicateGrades()

    @Query("SELECT * FROM expenses WHERE schoolId = :schoolId ORDER BY expenseDate DESC")
    fun getAllExpenses(schoolId: Int): Flow<List<Expense>>

    @Query("SELECT * FROM expenses WHERE schoolId = :schoolId ORDER BY expenseDate DESC")
    suspend fun getAllExpensesDirect(schoolId: Int): List<Expense>

    @Query("SELECT * FROM expenses WHERE id = :expenseId")
    suspend fun getExpenseById(expenseId: Int): Expense?

    @Query("SELECT * FROM expenses WHERE remoteId = :remoteId")
    suspend fun getExpenseByRemoteId(remoteId: String?): Expense?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExpense(expense: Expense)

    @Update
    suspend fun updateExpense(expense: Expense)

    @Query("DELETE FROM expenses WHERE id = :expenseId")
    suspend fun deleteExpenseById(expenseId: Int)

    @Query("DELETE FROM expenses WHERE remoteId = :remoteId")
    suspend fun deleteExpenseByRemoteId(remoteId: String?)

    @Query("DELETE FROM expenses WHERE schoolId = :schoolId")
    suspend fun deleteExpensesBySchoolId(schoolId: Int)

    /**
     * Same rule as payments, within each school: title and amount always match, then remoteId, or
     * expenseDate as text when remoteId is null.
     */
    @Query("DELETE FROM expenses WHERE id NOT IN (SELECT MIN(id) FROM expenses GROUP BY schoolId, title, amount, IFNULL(remoteId, CAST(expenseDate AS TEXT)))")
    suspend fun deduplicateExpenses()

    /**
     * No ORDER BY is given, so which account comes back when several exist depends on SQLite's
     * scan order; null when the table is empty.
     */
    @Query("SELECT * FROM school_accounts LIMIT 1")
    suspend fun getFirstSchoolAccount(): SchoolAccount?

    @Query("SELECT * FROM school_accounts WHERE schoolName = :name COLLATE NOCASE")
    suspend fun getSchoolAccountByName(name: String): SchoolAccount?

    @Query("SELECT COUNT(*) FROM school_accounts")
    suspend fun getAccountCount(): Int

    @Query("SELECT * FROM school_accounts")
    suspend fun getAllSchoolAccounts(): List<SchoolAccount>

    /**
     * With REPLACE, an account whose primary key already exists is deleted and reinserted with
     * these values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSchoolAccount(account: SchoolAccount)

    @Update
    suspend fun updateSchoolAccount(account: SchoolAccount)

    /**
     * Keeps only rows whose schoolName is exactly '-- Select School --'; rows with a null
     * schoolName also survive, since a comparison with NULL is not true.
     */
    @Query("DELETE FROM school_accounts WHERE schoolName != '-- Select School --'")
    suspend fun deleteAllNonAdminSchools()

    /**
     * Sets the account active and stores the given expiryDate in the lastPaymentDate column; an id
     * with no account changes nothing.
     */
    @Query("UPDATE school_accounts SET isSubscriptionActive = 1, lastPaymentDate = :expiryDate, paymentStatus = 'active' WHERE id = :schoolId")
    suspend fun activateSubscription(schoolId: Int, expiryDate: Long)

    /**
     * Emits null when no account has that id, and a new value whenever school_accounts changes.
     */
    @Query("SELECT isSubscriptionActive FROM school_accounts WHERE id = :schoolId")
    fun getSubscriptionStatus(schoolId: Int): Flow<Boolean?>

    /**
     * SUM yields NULL when the school has no payments, hence Long?; null stands for no rows rather
     * than a total of 0.
     */
    @Query("SELECT SUM(amountPaid) FROM payments WHERE schoolId = :schoolId")
    fun getTotalCollected(schoolId: Int): Flow<Long?>

    @Query("SELECT SUM(amount) FROM expenses WHERE schoolId = :schoolId")
    fun getTotalExpenses(schoolId: Int): Flow<Long?>

    /**
     * Records the phone number and transaction id and marks the account 'pending_validation'
     * without setting isSubscriptionActive, which getPendingValidationStatus then reports as true.
     */
    @Query("UPDATE school_accounts SET paymentStatus = 'pending_validation', subscriptionPhoneNumber = :phoneNumber, transactionId = :transactionId WHERE id = :schoolId")
    suspend fun submitSubscriptionRequest(schoolId: Int, phoneNumber: String, transactionId: String)

    /**
     * The OR means every row matching the name case-insensitively or the id is unlocked, possibly
     * more than one; with a null schoolName the name test is never true, so only the id decides.
     */
    @Query("UPDATE school_accounts SET isSubscriptionActive = 1, lastPaymentDate = :expiryDate, paymentStatus = 'active' WHERE schoolName = :schoolName COLLATE NOCASE OR id = :schoolId")
    suspend fun unlockSchoolByNameOrId(schoolName: String?, schoolId: Int, expiryDate: Long)

    /**
     * Emits true only for the exact status 'pending_validation', false for any other status
     * including a null one, and null when the id has no account.
     */
    @Query("SELECT CASE WHEN paymentStatus = 'pending_validation' THEN 1 ELSE 0 END FROM school_accounts WHERE id = :schoolId LIMIT 1")
    fun getPendingValidationStatus(schoolId: Int): Flow<Boolean?>

    /**
     * NOCASE makes "Alpha School" and "alpha school" the same name; it folds only ASCII letters,
     * so other letters must match exactly.
     */
    @Query("DELETE FROM school_accounts WHERE schoolName = :name COLLATE NOCASE")
    suspend fun deleteSchoolAccountByName(name: String)
}

/*
 * Tests the Room layer directly through SchoolRepository and the DAO, with no activity launched.
 * It covers entity round trips, Flow queries re-emitting after writes, insert conflicts,
 * deduplication by remoteId, account unlocking and the collected-total query. The fixture builders
 * use fixed values, so a row read back can be compared with a fresh copy that differs only in the
 * generated id. emittedAfter turns a Flow into a before-and-after check by collecting it on an IO
 * coroutine.
 */
package com.example

import com.example.data.local.SchoolDatabase
import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DataLayerTest : AppTest() {
    /**
     * A getter, so each use takes the database built for the current test after AppTest clears the
     * singleton.
     */
    private val dao get() = SchoolDatabase.getInstance(app).schoolDao()
    private fun subject(school: Int, remoteId: String) = Subject(schoolId = school, section = "LE PRIMAIRE", grade = "CM2",
        name = "Calcul", coefficient = 2, maxScore = 10f, remoteId = remoteId)
    private fun grade(school: Int, student: Int, remoteId: String) = StudentGrade(schoolId = school, studentId = student,
        studentRemoteId = "st-awa", subjectId = 1, subjectRemoteId = "mat-1", term = "1er Trimestre", evaluationScore = 8.5f,
        examScore = null, teacherComment = "Bien", remoteId = remoteId)
    private fun expense(school: Int, remoteId: String, amount: Long = 15_000L) = Expense(schoolId = school, amount = amount,
        date = 1_700_000_000_000L, reason = "Craie", section = "LE PRIMAIRE", remoteId = remoteId, schoolYear = "2026-2027")

    @Test
    fun eachEntityIsWrittenAndReadBackThroughTheRepository() = runBlocking {
        val acc = account("ecole@exemple.org", createdAt = 1_600_000_000_000L, isAppLocked = true, lockReason = "Impayé", unpaidCommission = 300L)
        val id = saveAccount(acc)
        // The lookup uses an upper-cased name, so it must ignore case; every field must equal the
        // saved account apart from the generated id.
        assertEquals(acc.copy(id = id), repository.getSchoolAccountByName("ECOLE@exemple.org"))
        val st = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa", whatsApp = null)
        assertEquals(listOf("Awa Diallo CM2 LE PRIMAIRE 2026-2027 null"),
            repository.getAllStudentsDirect(id).map { "${it.firstName} ${it.lastName} ${it.grade} ${it.section} ${it.schoolYear} ${it.parentWhatsApp}" })
        repository.insertSubject(subject(id, "mat-1"))
        val subjectId = repository.getSubjectIdByRemoteId("mat-1")!!
        assertEquals(subject(id, "mat-1").copy(id = subjectId), repository.getAllSubjects(id).first().single())
        repository.insertGrade(grade(id, st, "n-1"))
        // The fixture is built with id 0, so the stored grade is compared after its id is set back
        // to 0.
        assertEquals(grade(id, st, "n-1"), repository.getGradeByRemoteId("n-1")!!.copy(id = 0))
        savePayment(id, st, 25_000L, "pay-1", date = 1_700_000_000_000L, cancelled = true)
        val pay = repository.getAllPaymentsDirect(id).single()
        // Positional order: id, school, student, amount, date, reason, remoteId, method,
        // cancelled, cancellation reason, cancelled by, cancelled at.
        assertEquals(Payment(pay.id, id, st, 25_000L, 1_700_000_000_000L, "Scolarité", "pay-1", "Espèces", true, "Erreur", null, null), pay)
        repository.insertExpense(expense(id, "dep-1"))
        val exp = repository.getExpenseByRemoteId("dep-1")!!
        assertEquals(expense(id, "dep-1").copy(id = exp.id), exp)
        // Updates and deletions go through the same rows
        repository.updateExpense(exp.copy(amount = 9_000L))
        repository.updatePayment(pay.copy(isCancelled = false, cancellationReason = null))
        repository.updateSchoolAccount(acc.copy(id = id, isAppLocked = false, lockReason = null))
        // Updates match rows by primary key, so copies that carry the real ids change the stored
        // rows.
        assertEquals(9_000L, repository.getExpenseByRemoteId("dep-1")!!.amount)
        assertEquals(false, repository.getPaymentByRemoteId("pay-1")!!.isCancelled)
        assertEquals(false, repository.getSchoolAccountByName("ecole@exemple.org")!!.isAppLocked)
        // deleteExpense takes the row id, not the remoteId.
        repository.deleteExpense(exp.id)
        assertNull(repository.getExpenseByRemoteId("dep-1"))
    }

    /** Collects the flow, writes, and returns the list emitted after the write. */
    private fun <T> emittedAfter(flow: Flow<List<T>>, write: suspend () -> Unit): List<T> = runBlocking {
        // Unlimited capacity means the collector never suspends on send while the test is doing
        // other work.
        val seen = Channel<List<T>>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { flow.collect { seen.send(it) } }
        // Room flows emit the current rows when collection starts, and that first list is
        // discarded.
        withTimeout(5_000) { seen.receive() }
        write()
        // If the write triggers no new emission, withTimeout throws after 5 s. On success the
        // collecting job is cancelled so runBlocking, which waits for its children, can return.
        withTimeout(5_000) { seen.receive() }.also { job.cancel() }
    }

    @Test
    fun theFlowQueriesReEmitAfterAWrite() {
        val id = saveAccount(account("ecole@exemple.org"))
        val st = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        // Sorted so that row order is not part of the check.
        assertEquals(listOf("st-awa", "st-ba"), emittedAfter(repository.getAllStudents(id)) { saveStudent(id, "Ba", "Bah", "CM1", "st-ba") }.map { it.remoteId }.sorted())
        assertEquals(listOf("mat-1"), emittedAfter(repository.getAllSubjects(id)) { repository.insertSubject(subject(id, "mat-1")) }.map { it.remoteId })
        assertEquals(listOf("n-1"), emittedAfter(repository.getAllGrades(id)) { repository.insertGrade(grade(id, st, "n-1")) }.map { it.remoteId })
        assertEquals(listOf("pay-1"), emittedAfter(repository.getAllPayments(id)) { savePayment(id, st, 5_000L, "pay-1") }.map { it.remoteId })
        // A payment for another student still makes the per-student query emit again, but the
        // emitted list holds only this student's payment.
        assertEquals(listOf("pay-1"), emittedAfter(repository.getPaymentsForStudent(st)) { savePayment(id, st + 1, 7_000L, "pay-2") }.map { it.remoteId })
        assertEquals(listOf("dep-1"), emittedAfter(repository.getAllExpenses(id)) { repository.insertExpense(expense(id, "dep-1")) }.map { it.remoteId })
        val dep = runBlocking { repository.getExpenseByRemoteId("dep-1")!!.id }
        // After the delete the query emits an empty list.
        assertEquals(emptyList<Expense>(), emittedAfter(repository.getAllExpenses(id)) { repository.deleteExpense(dep) })
    }

    @Test
    fun paymentsAndExpensesWithAKnownIdAreIgnoredNotReplaced() = runBlocking {
        val id = saveAccount(account("ecole@exemple.org"))
        val st = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        savePayment(id, st, 25_000L, "pay-1")
        val pay = repository.getAllPaymentsDirect(id).single()
        // Same primary key with different values; the stored row is expected to stay unchanged, so
        // the insert is ignored.
        repository.insertPayment(pay.copy(amount = 1L, remoteId = "pay-x"))
        assertEquals(listOf(pay), repository.getAllPaymentsDirect(id))
        repository.insertExpense(expense(id, "dep-1"))
        val exp = repository.getExpenseByRemoteId("dep-1")!!
        repository.insertExpense(exp.copy(amount = 1L, remoteId = "dep-x"))
        assertEquals(listOf(exp), dao.getAllExpensesDirect(id))
    }

    @Test
    fun deduplicationKeepsTheOldestRowOfEachRemoteIdAndRowsWithoutOne() = runBlocking {
        val id = saveAccount(account("ecole@exemple.org"))
        // In the fresh database these rows get ids 1 to 5 in order; "a" occurs twice and two
        // remoteIds are blank.
        val ids = listOf("a", "b", "a", "", "")
        ids.forEachIndexed { i, r -> saveStudent(id, "E$i", "N", "CM2", r) }
        ids.forEach { repository.insertSubject(subject(id, it)) }
        // Grades and payments all point at student 1, since only remoteIds matter to
        // deduplication.
        ids.forEach { repository.insertGrade(grade(id, 1, it)) }
        // The amounts are 0, 1 000, 2 000, 3 000 and 4 000.
        ids.forEachIndexed { i, r -> savePayment(id, 1, 1_000L * i, r) }
        ids.forEach { repository.insertExpense(expense(id, it)) }
        dao.deduplicateStudents(); dao.deduplicateSubjects(); dao.deduplicateGrades(); dao.deduplicatePayments(); dao.deduplicateExpenses()
        // Rows 1, 2, 4 and 5 stay: row 3 repeats row 1's remoteId, the blank ones are not duplicates
        val kept = listOf(1, 2, 4, 5)
        assertEquals(kept, dao.getAllStudentsDirect(id).map { it.id }.sorted())
        assertEquals(kept, dao.getAllSubjectsDirect(id).map { it.id }.sorted())
        assertEquals(kept, dao.getAllGradesDirect(id).map { it.id }.sorted())
        assertEquals(kept, dao.getAllPaymentsDirect(id).map { it.id }.sorted())
        assertEquals(kept, dao.getAllExpensesDirect(id).map { it.id }.sorted())
    }

    @Test
    fun unlockMatchesByNameIgnoringCaseOrByAPositiveIdOnly() = runBlocking {
        fun locked(name: String) = account(name, isAppLocked = true, lockReason = "Commission", unpaidCommission = 500L)
        saveAccount(locked("a@ecole.org"))
        val b = saveAccount(locked("b@ecole.org"))
        saveAccount(locked("c@ecole.org"))
        saveAccount(locked("neg@ecole.org").copy(id = -1))
        // The name is matched ignoring case, and id 0 matches nothing.
        repository.unlockSchoolByNameOrId("A@ECOLE.ORG", 0, 42L)
        // With no name, the account is matched by b's id.
        repository.unlockSchoolByNameOrId(null, b, 43L)
        // An unknown name and a negative id match nothing, not even the account saved with id -1.
        repository.unlockSchoolByNameOrId("inconnue@ecole.org", -1, 44L)
        // Each unlocked account gets an active subscription, no lock, a cleared lock reason, zero
        // commission and the third argument as its expiry date (42 and 43). The others keep their
        // lock.
        assertEquals(listOf("a@ecole.org true false  0 42", "b@ecole.org true false  0 43", "c@ecole.org false true Commission 500 0",
            "neg@ecole.org false true Commission 500 0"),
            repository.getAllSchoolAccounts().map { "${it.schoolName} ${it.hasActiveSubscription} ${it.isAppLocked} ${it.lockReason} ${it.unpaidCommission} ${it.subscriptionExpiryDate}" }.sorted())
    }

    @Test
    fun totalCollectedLeavesCancelledPaymentsOut() = runBlocking {
        val id = saveAccount(account("ecole@exemple.org"))
        val other = saveAccount(account("autre@exemple.org"))
        val st = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        savePayment(id, st, 25_000L, "pay-1")
        savePayment(id, st, 10_000L, "pay-2", cancelled = true)
        savePayment(other, st, 7_000L, "pay-3")
        savePayment(other, st, 7_000L, "pay-4", cancelled = true)
        // Only this school's non-cancelled payment counts: 25 000, not 35 000, and the other
        // school's 7 000 is excluded.
        assertEquals(25_000L, dao.getTotalCollected(id).first())
        repository.deletePaymentById(repository.getAllPaymentsDirect(other).first { !it.isCancelled }.id)
        // With only a cancelled payment left, no rows are summed, so the query yields null rather
        // than 0.
        assertNull(dao.getTotalCollected(other).first())
    }
}

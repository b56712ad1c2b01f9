/*
 * Tests how SchoolViewModel merges Firestore school documents into local accounts, follows the
 * expense and grade collections, filters by year and section, and decides app access. startedModel
 * launches the activity and returns its view model. until polls for up to 10 s, idling the main
 * looper each round so posted work and listener callbacks can run. Tests write documents through
 * FirebaseFirestore.getInstance, then wait for the model's state or the repository to reflect
 * them.
 */
package com.example

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.models.Expense
import com.example.data.models.StudentGrade
import com.example.ui.SchoolViewModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SyncAndGateTest : AppTest() {
    private val day = 86_400_000L
    /**
     * Fixed once per test instance, so every expected date comes from the same instant.
     */
    private val now = System.currentTimeMillis()
    /**
     * A getter, so each use fetches the collection from the current Firestore instance.
     */
    private val schools get() = FirebaseFirestore.getInstance().collection("schools")
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { idle(); condition() }
    private fun startedModel(): SchoolViewModel {
        // lateinit because the model is only captured inside onActivity; that block runs before
        // launch's result is used, so vm is set when returned.
        lateinit var vm: SchoolViewModel
        launch().onActivity { vm = ViewModelProvider(it)[SchoolViewModel::class.java] }
        return vm
    }
    private fun local(name: String) = runBlocking { repository.getSchoolAccountByName(name) }

    @Test
    fun schoolDocumentsBecomeLocalAccountsByTheSyncRules() {
        // Local expiry 200 days ahead beats the document's 100 days, and the local creation date
        // is kept because the document has none.
        saveAccount(account("garde@ecole.org", createdAt = now - 95 * day, hasActiveSubscription = true, subscriptionExpiryDate = now + 200 * day))
        // The local expiry of 10 days loses to the document's 300 days.
        saveAccount(account("court@ecole.org", hasActiveSubscription = true, subscriptionExpiryDate = now + 10 * day))
        schools.document("garde@ecole.org").set(mapOf("displayName" to "École du Garde", "hasActiveSubscription" to true, "subscriptionExpiryDate" to now + 100 * day))
        schools.document("court@ecole.org").set(mapOf("hasActiveSubscription" to true, "subscriptionExpiryDate" to now + 300 * day))
        // A school found only in the cloud, locked with a blank reason.
        schools.document("neuve@ecole.org").set(mapOf("displayName" to "École Neuve", "isAppLocked" to true, "lockReason" to "  ",
            "createdAt" to now - 3 * day, "founderPhone" to "+2250102030405"))
        // The reason has spaces around it and comes back trimmed, together with the cloud's
        // commission.
        schools.document("motif@ecole.org").set(mapOf("isAppLocked" to true, "lockReason" to " Commission impayée ", "unpaidCommission" to 5_000L))
        // Not locked but carrying a reason; the local reason ends up empty.
        schools.document("libre@ecole.org").set(mapOf("lockReason" to "Ancien motif"))
        // A document id without @; the count of five below (the five school documents above) shows
        // it is not made into an account.
        schools.document("sans-arobase").set(mapOf("displayName" to "Sans arobase"))
        val vm = startedModel()
        // The sync runs in the model's own scope, and its job is polled until it completes.
        val sync = vm.viewModelScope.launch { vm.syncSchoolsFromRTDB() }
        until { sync.isCompleted }
        // The later expiry stays, the local creation date (trial start) too when the cloud has none
        assertEquals(listOf(now + 200 * day, now - 95 * day), local("garde@ecole.org")!!.let { listOf(it.subscriptionExpiryDate, it.createdAt) })
        assertEquals(now + 300 * day, local("court@ecole.org")!!.subscriptionExpiryDate)
        val neuve = local("neuve@ecole.org")!!
        assertEquals(listOf("École Neuve", "+2250102030405", now - 3 * day), listOf(neuve.displayName, neuve.founderPhone, neuve.createdAt))
        // A blank reason is replaced by a message ending with the suspension text.
        assertTrue(neuve.lockReason!!.endsWith(" suspendu par l'administration."))
        // The cloud's unpaid commission stays, so the locked school can pay it
        assertEquals(listOf("Commission impayée", 5_000L), local("motif@ecole.org")!!.let { listOf(it.lockReason, it.unpaidCommission) })
        assertEquals("", local("libre@ecole.org")!!.lockReason)
        assertEquals(5, runBlocking { repository.getAllSchoolAccounts() }.size)
        // The open session follows its account's document
        assertEquals("École du Garde", vm.schoolAccount.value!!.displayName)
    }

    @Test
    fun expenseAndGradeDocumentsAddedChangedAndRemovedReachTheListsAndTotals() {
        val id = saveAccount(account("ecole@exemple.org"))
        saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        val vm = startedModel()
        val school = schools.document("ecole@exemple.org")
        fun expense(amount: Long) = mapOf("amount" to amount, "reason" to "Craie", "section" to "LE PRIMAIRE", "schoolYear" to "2026-2027", "date" to now)
        school.collection("expenses").document("dep-1").set(expense(15_000L))
        school.collection("expenses").document("dep-2").set(expense(5_000L))
        // 15 000 plus 5 000.
        until { vm.totalExpenses.value == 20_000L }
        school.collection("expenses").document("dep-1").set(expense(12_000L))
        // Rewriting the first expense at 12 000 replaces it: 12 000 plus 5 000.
        until { vm.totalExpenses.value == 17_000L }
        school.collection("expenses").document("dep-2").delete()
        // Deleting the second expense leaves 12 000.
        until { vm.totalExpenses.value == 12_000L }
        assertEquals(listOf("dep-1 12000 Craie"), vm.expenses.value.map { "${it.remoteId} ${it.amount} ${it.reason}" })

        school.collection("subjects").document("mat-1").set(mapOf("name" to "Calcul", "section" to "LE PRIMAIRE", "grade" to "CM2", "coefficient" to 2L))
        school.collection("students").document("st-moussa").set(mapOf("firstName" to "Moussa", "lastName" to "Traoré", "grade" to "CM2",
            "section" to "LE PRIMAIRE", "schoolYear" to "2026-2027"))
        fun grade(student: String, exam: Double) = mapOf("studentRemoteId" to student, "subjectRemoteId" to "mat-1",
            "term" to "1er Trimestre", "evaluationScore" to 8.0, "examScore" to exam)
        school.collection("grades").document("n-1").set(grade("st-awa", 7.5))
        school.collection("grades").document("n-2").set(grade("st-moussa", 6.0))
        until { vm.grades.value.size == 2 }
        // Moussa's grade pulled Moussa in from the school's students
        val moussa = vm.allStudents.value.single { it.firstName == "Moussa" && it.remoteId == "st-moussa" }
        assertEquals(moussa.id, vm.grades.value.single { it.remoteId == "n-2" }.studentId)
        school.collection("grades").document("n-1").set(grade("st-awa", 9.0))
        // Scores are floats locally, so 9.0 compares as 9f.
        until { vm.grades.value.any { it.remoteId == "n-1" && it.examScore == 9f } }
        school.collection("grades").document("n-2").delete()
        until { vm.grades.value.size == 1 }
        // The subject's local id, looked up to build the expected row.
        val mat = runBlocking { repository.getSubjectIdByRemoteId("mat-1") }
        assertEquals(listOf("n-1 $mat 1er Trimestre 8.0 9.0"), vm.grades.value.map { "${it.remoteId} ${it.subjectId} ${it.term} ${it.evaluationScore} ${it.examScore}" })
    }

    @Test
    fun theYearAndSectionFiltersNarrowTheLists() {
        val id = saveAccount(account("ecole@exemple.org"))
        // Two students are in the current year, in two sections, and one is in the previous year.
        val rows = listOf(Triple("Awa", "LE PRIMAIRE", "2026-2027"), Triple("Binta", "LA MATERNELLE", "2026-2027"), Triple("Coumba", "LE PRIMAIRE", "2025-2026"))
        rows.forEachIndexed { i, (name, section, year) ->
            val st = saveStudent(id, name, "Diallo", "CM2", "st-$i", section = section, year = year)
            // Payments are 1 000, 2 000 and 3 000 and expenses 100, 200 and 300 by index, so each
            // total tells which rows were kept.
            savePayment(id, st, 1_000L * (i + 1), "pay-$i")
            runBlocking {
                repository.insertExpense(Expense(schoolId = id, amount = 100L * (i + 1), reason = name, section = section, remoteId = "dep-$i", schoolYear = year))
                repository.insertGrade(StudentGrade(schoolId = id, studentId = st, studentRemoteId = "st-$i", subjectId = 1, subjectRemoteId = "mat-1",
                    term = "1er Trimestre", evaluationScore = 5f, examScore = 5f, teacherComment = null, remoteId = "n-$i"))
            }
        }
        val vm = startedModel()
        fun shown() = listOf(vm.students.value.map { it.firstName }.sorted(), vm.payments.value.map { it.remoteId }.sorted(),
            vm.expenses.value.map { it.reason }.sorted(), vm.grades.value.map { it.remoteId }.sorted(), listOf(vm.totalCollected.value, vm.totalExpenses.value))
        // All three rows of each kind must load before filtering, so the drop that follows comes
        // from the filter.
        until { vm.grades.value.size == 3 && vm.expenses.value.size == 3 && vm.payments.value.size == 3 }
        vm.setSelectedSchoolYear("2026-2027")
        until { vm.students.value.size == 2 }
        // One more idle lets the other lists catch up once the students list has changed.
        idle()
        // The year filter keeps indices 0 and 1: 1 000 + 2 000 = 3 000 collected and 100 + 200 =
        // 300 spent.
        assertEquals(listOf(listOf("Awa", "Binta"), listOf("pay-0", "pay-1"), listOf("Awa", "Binta"), listOf("n-0", "n-1"), listOf(3_000L, 300L)), shown())
        vm.setSection("LE PRIMAIRE")
        until { vm.students.value.size == 1 }
        idle()
        // Adding the section filter keeps only index 0: 1 000 collected and 100 spent.
        assertEquals(listOf(listOf("Awa"), listOf("pay-0"), listOf("Awa"), listOf("n-0"), listOf(1_000L, 100L)), shown())
    }

    @Test
    fun theAccessFlagFollowsTheLockTheSubscriptionsAndTheTrial() {
        val old = now - 95 * day
        val vm = startedModel()
        // Each account is paired with the access it should get. A lock with a reason or with a
        // debt denies, and a lock with neither allows. A current subscription allows and an
        // expired one denies; 80 days old is still in the trial, 95 days is not.
        listOf(
            account("verrou@ecole.org", isAppLocked = true, lockReason = "Commission impayée") to false,
            account("verrou-sans-motif@ecole.org", isAppLocked = true) to true,
            account("dette@ecole.org", isAppLocked = true, unpaidCommission = 1_500L) to false,
            account("abonnee@ecole.org", createdAt = old, hasActiveSubscription = true, subscriptionExpiryDate = now + 30 * day) to true,
            account("expiree@ecole.org", createdAt = old, hasActiveSubscription = true, subscriptionExpiryDate = now - day) to false,
            account("essai@ecole.org", createdAt = now - 80 * day) to true,
            account("ancienne@ecole.org", createdAt = old) to false,
        ).forEach { (acc, access) ->
            vm.openSession(acc.copy(id = saveAccount(acc)))
            // Idling lets the access flag update after the session opens.
            idle()
            // The school name is the assertion message, so a failure names its case.
            assertEquals(acc.schoolName, access, vm.hasAppAccess.value)
        }
    }

    @Test
    fun aSubscriptionCachedByTheUnlockKeepsAccessWhenTheCloudTurnsItOff() {
        saveAccount(account("ancienne@ecole.org", createdAt = now - 95 * day))
        val vm = startedModel()
        // A 95-day-old account without a subscription starts without access.
        until { vm.hasAppAccess.value == false }
        vm.unlockSchoolDefinitively()
        // A merge write changes only the subscription flag and leaves the document's other fields
        // alone.
        schools.document("ancienne@ecole.org").set(mapOf("hasActiveSubscription" to false), SetOptions.merge())
        // Waits until the open session's account shows the cloud change.
        until { vm.schoolAccount.value?.hasActiveSubscription == false }
        // The merge did not touch the creation date.
        assertEquals(now - 95 * day, vm.schoolAccount.value!!.createdAt)
        // Access stays on after the unlock even though the account's subscription flag is now
        // false.
        assertEquals(true, vm.hasAppAccess.value)
    }
}

/*
 * Base class for the Robolectric tests. Before each test it empties Firestore and resets
 * FirebaseAuth. It also rebuilds the Room database singleton and the default view-model factory,
 * so nothing is tied to an earlier test's application. Tests seed rows through the repository
 * helpers, start MainActivity with launch, and poll the Compose tree with waitForText. The
 * scenario that launch returns is kept so the @After step can close it.
 */
package com.example

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.SchoolDatabase
import com.example.data.local.SchoolRepository
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Shared set-up: fresh stand-ins and a fresh database per test, data put in through the app's repository. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
abstract class AppTest {
    /**
     * An empty rule starts no activity of its own and attaches to whatever ActivityScenario
     * launches, which is why launch is a separate step.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var repository: SchoolRepository
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun freshHostsAndDatabase() {
        // Cloud documents written by one test, such as deletion requests or expenses, must not be
        // visible to the next test.
        FirebaseFirestore.getInstance().clearAll()
        FirebaseAuth.getInstance().reset()
        // The database singleton outlives Robolectric's application between tests: start a new one.
        SchoolDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Built after the singleton is cleared, so the repository and MainActivity share the same
        // new database.
        repository = SchoolRepository(SchoolDatabase.getInstance(app).schoolDao())
        // So does the default view-model factory, which would hand the view model the first test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeActivity() {
        scenario?.close()
        // Clearing the field lets a test close and relaunch the activity itself; the @After call
        // then has nothing left to close.
        scenario = null
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        scenario = it
        // Lets the first composition settle before the test queries any nodes.
        compose.waitForIdle()
    }

    /** Waits until a node with this text shows (Room and the stand-ins answer on other threads). */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) = compose.waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle() // work posted to the main looper, which waitUntil alone leaves queued
        // With substring set, any node whose text contains the string counts. waitUntil keeps
        // polling until a match appears or timeoutMillis runs out, and then throws.
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The defaults give a freshly created account with no subscription, no lock and no commission
     * owed, so each test overrides only the fields it checks.
     */
    fun account(
        name: String,
        createdAt: Long = System.currentTimeMillis(),
        displayName: String = "École $name",
        hasActiveSubscription: Boolean = false,
        subscriptionExpiryDate: Long = 0L,
        isAppLocked: Boolean = false,
        lockReason: String? = null,
        unpaidCommission: Long = 0L,
    ) = SchoolAccount(
        schoolName = name, passwordHash = "", financierPasswordHash = "", hasActiveSubscription = hasActiveSubscription,
        isPendingValidation = false, paymentPhoneNumber = null, transactionId = null, displayName = displayName,
        rejectionReason = null, createdAt = createdAt, address = "", founderPhone = "", subscriptionExpiryDate = subscriptionExpiryDate,
        logoBase64 = null, onlinePaymentEnabled = false, isAppLocked = isAppLocked, unpaidCommission = unpaidCommission,
        onlinePaymentsCount = 0, onlinePaymentsTotal = 0L, lockReason = lockReason
    )

    /** Saves the account and returns its id. */
    fun saveAccount(account: SchoolAccount): Int = runBlocking {
        repository.insertSchoolAccountDirect(account)
        // The id is assigned by the database, so it is read back by school name; the !! fails the
        // test at once if the lookup misses. DataLayerTest shows that this lookup ignores case.
        repository.getSchoolAccountByName(account.schoolName)!!.id
    }

    fun saveStudent(schoolId: Int, first: String, last: String, grade: String, remoteId: String,
                    section: String = "LE PRIMAIRE", year: String = "2026-2027", whatsApp: String? = "+2250700000000"): Int =
        runBlocking {
            repository.insertStudent(Student(schoolId = schoolId, firstName = first, lastName = last, grade = grade,
                section = section, remoteId = remoteId, parentWhatsApp = whatsApp, registrationFee = 0L,
                reenrollmentFee = 0L, photoBase64 = null, schoolYear = year))
            // The generated id is read back through remoteId, so each test gives its students
            // distinct remoteIds wherever the returned id matters.
            repository.getStudentIdByRemoteId(remoteId)!!
        }

    fun savePayment(schoolId: Int, studentId: Int, amount: Long, remoteId: String, reason: String = "Scolarité",
                    date: Long = System.currentTimeMillis(), cancelled: Boolean = false) = runBlocking {
        // A cancelled payment gets the cancellation reason "Erreur" and no canceller or time. The
        // default reason "Scolarité" is the only reason the dashboard tests expect to count toward
        // fee recovery.
        repository.insertPayment(Payment(schoolId = schoolId, studentId = studentId, amount = amount, date = date,
            reason = reason, remoteId = remoteId, paymentMethod = "Espèces", isCancelled = cancelled,
            cancellationReason = if (cancelled) "Erreur" else null, cancelledBy = null, cancelledAt = null))
    }
}

/*
 * Keeps the session, the school's lists and the sync state the screens read, and carries out their
 * actions. An account set by openSession drives everything: its id selects each school list, which
 * is filtered by year and section and summed into totals, while the account itself feeds the
 * access gate. Local writes go to Room first and are mirrored to the school's Firestore document
 * schools/{name}; incoming snapshots are applied one at a time under syncMutex. Preferences keep
 * the last login, class fees, pending payment orders and subscription caches.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.SchoolDatabase
import com.example.data.local.SchoolRepository
import com.example.data.models.ClassFee
import com.example.data.models.DeletionRequest
import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The opt-in covers flatMapLatest, which switches each list to the current school's query.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SchoolViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built from the process-wide database singleton, so all view model instances share one
     * database.
     */
    val repository = SchoolRepository(SchoolDatabase.getInstance(application).schoolDao())
    /**
     * Holds the remembered login, per-school class fees, pending payment orders and the
     * subscription and commission flags, all under keys built by the methods below.
     */
    val sharedPrefs: SharedPreferences = application.getSharedPreferences("school_prefs", Context.MODE_PRIVATE)
    // The JVM getter is renamed: getFirestore() below is the Java-visible accessor.
    @get:JvmName("firestoreInstance")
    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    fun getFirestore(): FirebaseFirestore = firestore
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    // Session
    val _schoolAccount = MutableStateFlow<SchoolAccount?>(null)
    val schoolAccount: StateFlow<SchoolAccount?> = _schoolAccount.asStateFlow()
    val _userRole = MutableStateFlow<String?>(null)
    val userRole: StateFlow<String?> = _userRole.asStateFlow()
    /**
     * These follow every account change: no account gives a null id, an empty name and GNF.
     */
    val currentSchoolId: StateFlow<Int?> = _schoolAccount.map { it?.id }.state(null)
    val schoolName: StateFlow<String> = _schoolAccount.map { it?.schoolName ?: "" }.state("")
    val currency: StateFlow<String> = _schoolAccount.map { it?.currency ?: "GNF" }.state("GNF")

    // Class fees (per school, JSON in the preferences)
    val _classFees = MutableStateFlow<List<ClassFee>>(emptyList())
    val classFees: StateFlow<List<ClassFee>> = _classFees.asStateFlow()

    // Filters
    private val _selectedSchoolYear = MutableStateFlow("Toutes les années")
    val selectedSchoolYear: StateFlow<String> = _selectedSchoolYear.asStateFlow()
    private val _selectedSection = MutableStateFlow("Toutes les sections")
    val selectedSection: StateFlow<String> = _selectedSection.asStateFlow()

    // The current school's lists, then filtered by year and section
    val allStudents: StateFlow<List<Student>> = currentSchoolId.flatMapLatest { flow { emitStudents(this, it) } }.state(emptyList())
    /**
     * Left as plain flows: they are only collected through the filtered StateFlows below.
     */
    private val allSubjects = currentSchoolId.flatMapLatest { flow { emitSubjects(this, it) } }
    val allPayments: StateFlow<List<Payment>> = currentSchoolId.flatMapLatest { flow { emitPayments(this, it) } }.state(emptyList())
    private val allExpenses = currentSchoolId.flatMapLatest { flow { emitExpenses(this, it) } }
    private val allGrades = currentSchoolId.flatMapLatest { flow { emitGrades(this, it) } }

    /**
     * Re-filters on any change of the list, year or section, with a new StudentsFilter for each
     * emission.
     */
    val students: StateFlow<List<Student>> = combine(allStudents, selectedSchoolYear, selectedSection) { list, year, section ->
        StudentsFilter()(list, year, section)
    }.state(emptyList())
    val subjects: StateFlow<List<Subject>> = combine(allSubjects, selectedSection) { list, section ->
        SubjectsFilter()(list, section)
    }.state(emptyList())
    /**
     * Payments are combined with the filtered students rather than with the filters, so year and
     * section narrow them through the students shown; grades below work the same way.
     */
    val payments: StateFlow<List<Payment>> = combine(allPayments, students) { list, shown -> paymentsOfStudents(list, shown) }.state(emptyList())
    val expenses: StateFlow<List<Expense>> = combine(allExpenses, selectedSchoolYear, selectedSection) { list, year, section ->
        filterExpenses(list, year, section)
    }.state(emptyList())
    val grades: StateFlow<List<StudentGrade>> = combine(allGrades, students) { list, shown -> filterGradesByStudents(list, shown) }.state(emptyList())

    // Totals
    val totalCollected: StateFlow<Long> = payments.paymentTotals().state(0L)
    val totalExpenses: StateFlow<Long> = expenses.expenseTotals().state(0L)
    /**
     * Qualified because the balance property shadows the top-level function of the same name
     * inside its own initializer.
     */
    val balance: StateFlow<Long> = combine(totalCollected, totalExpenses) { collected, spent -> com.example.ui.balance(collected, spent) }.state(0L)

    // Access gate
    val trialDaysRemaining: StateFlow<Long> = SchoolViewModelSpecialMap5(_schoolAccount).state(90L)
    val isInTrialPeriod: StateFlow<Boolean> = SchoolViewModelSpecialMap6(_schoolAccount).state(true)
    /**
     * The map widens Boolean to Boolean? so the flow can start at null, which MainActivity shows
     * as a spinner until the gate has a value.
     */
    val hasAppAccess: StateFlow<Boolean?> = SchoolViewModelSpecialMap7(_schoolAccount, this).map<Boolean, Boolean?> { it }.state(null)
    val isPendingValidation: StateFlow<Boolean> = isPendingValidation(_schoolAccount).state(false)
    val isSubscriptionActive: StateFlow<Boolean> = isSubscriptionActive(_schoolAccount).state(false)

    /**
     * Filled only by the deletionRequests listener and emptied whenever the listeners are
     * replaced.
     */
    private val _deletionRequests = MutableStateFlow<List<DeletionRequest>>(emptyList())
    val deletionRequests: StateFlow<List<DeletionRequest>> = _deletionRequests.asStateFlow()
    private val _adminSchools = MutableStateFlow<List<SchoolAdminItem>>(emptyList())
    val adminSchools: StateFlow<List<SchoolAdminItem>> = _adminSchools.asStateFlow()

    // Snapshots are applied one at a time, in the order they arrive
    private val syncMutex = Mutex()
    /**
     * Listeners of the school being synced, replaced as a group by syncSchoolDataFromFirestore and
     * removed in onCleared.
     */
    private val schoolRegistrations = mutableListOf<ListenerRegistration>()
    /**
     * Listens to the whole schools collection for the view model's lifetime.
     */
    private val schoolsRegistration: ListenerRegistration

    init {
        // ClassFeesCollector receives each new school id; the collection lasts as long as
        // viewModelScope.
        viewModelScope.launch { currentSchoolId.collect(ClassFeesCollector(this@SchoolViewModel)) }
        // Each snapshot is applied in its own coroutine under syncMutex, so a later snapshot waits
        // for the earlier one to finish. On error Firestore passes a null snapshot, so only the
        // warning is logged.
        schoolsRegistration = firestore.collection("schools").addSnapshotListener { snapshot, error ->
            if (error != null) Log.w(TAG, "Écoute des écoles : ${error.message}")
            snapshot?.let { viewModelScope.launch { syncMutex.withLock { syncSchoolsFromSnapshot(it) } } }
        }
        // Restores the last session: the remembered login name with any fin_ or fin- prefix
        // stripped, then as stored, then the first local account. Example: "fin_ecole" finds
        // account "ecole" and reopens it as "fin_ecole", so the role stays FINANCIER; a name
        // matching no account opens the first account under its own name, as FOUNDER.
        viewModelScope.launch {
            val last = sharedPrefs.getString("last_account", null)
            val account = last?.let { repository.getSchoolAccountByName(baseName(it)) ?: repository.getSchoolAccountByName(it) }
                ?: repository.getFirstSchoolAccount()
            // Skips restoring if a login set an account while the lookups ran.
            if (account != null && _schoolAccount.value == null) {
                openSession(account, if (last != null && account.schoolName.equals(baseName(last), true)) last else account.schoolName)
            }
        }
    }

    /**
     * Eager sharing starts at once and never stops, so each value is current even with no
     * collector; sharing ends with viewModelScope.
     */
    private fun <T> Flow<T>.state(initial: T): StateFlow<T> = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /**
     * Example: "  fin_ecole " becomes "ecole": the name is trimmed, then the four prefix
     * characters cut.
     */
    private fun baseName(name: String) = name.trim().let { if (it.startsWith("fin_") || it.startsWith("fin-")) it.substring(4) else it }

    /**
     * The role comes from the login name, not the account: ADMIN_ACCOUNT in any case gives ADMIN,
     * a fin_ or fin- prefix (case-sensitive) gives FINANCIER, anything else FOUNDER.
     */
    fun openSession(account: SchoolAccount, loginName: String = account.schoolName) {
        _userRole.value = when {
            loginName.equals(ADMIN_ACCOUNT, true) -> "ADMIN"
            loginName.startsWith("fin_") || loginName.startsWith("fin-") -> "FINANCIER"
            else -> "FOUNDER"
        }
        _schoolAccount.value = account
        // The full login name, prefix included, is remembered so the next start restores the same
        // role.
        sharedPrefs.edit().putString("last_account", loginName).apply()
        if (_userRole.value == "ADMIN") viewModelScope.launch { loadAdminSchools() }
    }

    fun setSelectedSchoolYear(year: String) {
        _selectedSchoolYear.value = year
    }

    fun setSection(section: String) {
        _selectedSection.value = section
    }

    /**
     * An empty list is returned when nothing is saved or the JSON fails to decode.
     */
    fun loadClassFees(schoolId: Int): List<ClassFee> =
        sharedPrefs.getString("class_fees_$schoolId", null)
            ?.let { runCatching { Json.decodeFromString<List<ClassFee>>(it) }.getOrNull() }
            ?: emptyList()

    /**
     * Replaces the fee of a known grade or appends a new one, writes the whole list as JSON under
     * class_fees_<schoolId>, then publishes it; nothing happens with no current school. Example:
     * [6e: 100] with ("6e", 150) gives [6e: 150], with ("5e", 120) gives [6e: 100, 5e: 120].
     */
    fun saveClassFee(grade: String, amount: Long) {
        val schoolId = currentSchoolId.value ?: return
        val current = _classFees.value
        val fees = if (current.any { it.grade == grade }) {
            current.map { if (it.grade == grade) it.copy(feeAmount = amount) else it }
        } else {
            current + ClassFee(grade, amount)
        }
        sharedPrefs.edit().putString("class_fees_$schoolId", Json.encodeToString(fees)).apply()
        _classFees.value = fees
    }

    // Payments and deletion requests
    private fun schoolDoc(name: String = schoolName.value) = firestore.collection("schools").document(name)

    fun deletePayment(payment: Payment) {
        // The name is read before launching, so the remote delete targets the school open at call
        // time.
        val name = schoolName.value
        viewModelScope.launch { removePayment(payment, name) }
    }

    private suspend fun removePayment(payment: Payment, name: String) {
        // The local row goes first; the remote delete only logs a failure, so the local deletion
        // stands either way.
        repository.deletePaymentById(payment.id)
        // A payment with a blank remoteId, or a session without a school name, skips the remote
        // delete.
        if (payment.remoteId.isNotBlank() && name.isNotBlank()) {
            schoolDoc(name).collection("payments").document(payment.remoteId).delete()
                .addOnFailureListener { e -> Log.e(TAG, "Error deleting payment in Firebase", e) }
        }
    }

    /**
     * Asks for deletion instead of deleting: the request goes under a generated document id and
     * the payment stays until approveDeletionRequest. studentRemoteId is looked up in the
     * unfiltered students and is null for a student not loaded; requestedBy is the remembered
     * login, so a fin_ prefix shows who asked.
     */
    fun requestPaymentDeletion(payment: Payment, studentName: String) {
        // return inside ifBlank leaves the function when no school is open.
        val name = schoolName.value.ifBlank { return }
        schoolDoc(name).collection("deletionRequests").document().set(
            mapOf(
                "paymentRemoteId" to payment.remoteId,
                "studentRemoteId" to allStudents.value.firstOrNull { it.id == payment.studentId }?.remoteId,
                "studentName" to studentName,
                "amount" to payment.amount,
                "paymentReason" to payment.reason,
                "requestedBy" to (sharedPrefs.getString("last_account", null) ?: name),
                "requestedAt" to System.currentTimeMillis()
            )
        ).addOnFailureListener { e -> Log.e(TAG, "Error sending deletion request", e) }
    }

    fun approveDeletionRequest(request: DeletionRequest) {
        val name = schoolName.value
        viewModelScope.launch {
            // The payment is found by remoteId; one not stored locally is skipped, and the request
            // document is still removed.
            request.paymentRemoteId.takeIf { it.isNotBlank() }?.let { repository.getPaymentByRemoteId(it) }?.let { removePayment(it, name) }
            deleteRequestDoc(request, name)
        }
    }

    /**
     * Rejecting removes only the request document; the payment is untouched.
     */
    fun rejectDeletionRequest(request: DeletionRequest) = deleteRequestDoc(request, schoolName.value)

    private fun deleteRequestDoc(request: DeletionRequest, name: String) {
        if (name.isBlank() || request.id.isBlank()) return
        schoolDoc(name).collection("deletionRequests").document(request.id).delete()
            .addOnFailureListener { e -> Log.e(TAG, "Error deleting deletion request", e) }
    }

    /**
     * Missing fields become empty strings or 0, so any document yields a request.
     */
    private fun DocumentSnapshot.toDeletionRequest() = DeletionRequest(
        id = id,
        paymentRemoteId = getString("paymentRemoteId") ?: "",
        studentRemoteId = getString("studentRemoteId") ?: "",
        studentName = getString("studentName") ?: "",
        amount = getLong("amount") ?: 0L,
        paymentReason = getString("paymentReason") ?: "",
        requestedBy = getString("requestedBy") ?: "",
        requestedAt = getLong("requestedAt") ?: 0L
    )

    // Expenses and subjects
    fun addExpense(description: String, category: String, amount: Long, section: String, schoolYear: String) {
        // Nothing happens without a current school; id and name are read now, before the coroutine
        // runs.
        val schoolId = currentSchoolId.value ?: return
        val name = schoolName.value
        viewModelScope.launch { insertExpense(description, category, schoolId, amount, section, schoolYear, this@SchoolViewModel, name) }
    }

    fun updateSubject(subject: Subject) {
        val name = schoolName.value
        viewModelScope.launch {
            repository.updateSubject(subject)
            // Only the editable fields are merged, so other fields of the remote document are
            // kept.
            if (subject.remoteId.isNotBlank() && name.isNotBlank()) {
                schoolDoc(name).collection("subjects").document(subject.remoteId).set(
                    mapOf(
                        "section" to subject.section,
                        "grade" to subject.grade,
                        "name" to subject.name,
                        "coefficient" to subject.coefficient,
                        "maxScore" to subject.maxScore
                    ), SetOptions.merge()
                ).addOnFailureListener { e -> Log.e(TAG, "Error syncing to Firebase", e) }
            }
        }
    }

    fun deleteSubject(subject: Subject) {
        val name = schoolName.value
        viewModelScope.launch {
            // Same order as payments: local delete first, remote delete only logged on failure.
            repository.deleteSubjectById(subject.id)
            if (subject.remoteId.isNotBlank() && name.isNotBlank()) {
                schoolDoc(name).collection("subjects").document(subject.remoteId).delete()
                    .addOnFailureListener { e -> Log.e(TAG, "Error deleting subject in Firebase", e) }
            }
        }
    }

    // Cloud sync
    suspend fun <T> awaitTask(task: Task<T>): T? {
        // Bridges a Task into a suspend call: a finished task is answered at once, otherwise the
        // listener resumes the coroutine. Failure or cancellation throws; success returns the
        // result, which may be null.
        if (task.isComplete) return task.outcome()
        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener { done ->
                runCatching { done.outcome() }.fold({ cont.resume(it) }, { cont.resumeWithException(it) })
            }
        }
    }

    /**
     * A cancelled task carries no exception, so an IllegalStateException is thrown for it.
     */
    private fun <T> Task<T>.outcome(): T? =
        if (isSuccessful) result else throw (exception ?: IllegalStateException("Tâche Firebase annulée"))

    /**
     * Reads the schools collection once and applies it under the same mutex as the listener
     * snapshots; any failure is only logged.
     */
    suspend fun syncSchoolsFromRTDB() {
        try {
            val snapshot = awaitTask(firestore.collection("schools").get()) ?: return
            syncMutex.withLock { syncSchoolsFromSnapshot(snapshot) }
        } catch (e: Exception) {
            Log.e(TAG, "Error syncing schools", e)
        }
    }

    /**
     * Removes the previous school's listeners before attaching new ones, so one school's expenses,
     * grades and deletion requests are followed at a time, and its requests are cleared at once.
     * Each listener keeps the schoolName and schoolId it was given.
     */
    fun syncSchoolDataFromFirestore(schoolName: String, schoolId: Int) {
        schoolRegistrations.forEach { it.remove() }
        schoolRegistrations.clear()
        _deletionRequests.value = emptyList()
        val school = schoolDoc(schoolName)
        schoolRegistrations += school.collection("expenses").addSnapshotListener { snapshot, error ->
            if (error != null) Log.w(TAG, "Écoute des dépenses : ${error.message}")
            snapshot?.let { viewModelScope.launch { syncMutex.withLock { syncExpenseChanges(it, schoolId) } } }
        }
        schoolRegistrations += school.collection("grades").addSnapshotListener { snapshot, error ->
            if (error != null) Log.w(TAG, "Écoute des notes : ${error.message}")
            snapshot?.let { viewModelScope.launch { syncMutex.withLock { syncGradesFromSnapshot(it, schoolName, schoolId) } } }
        }
        schoolRegistrations += school.collection("deletionRequests").addSnapshotListener { snapshot, error ->
            if (error != null) Log.w(TAG, "Écoute des demandes : ${error.message}")
            // Requests are not stored in Room: each snapshot replaces the whole list, sorted with
            // RequestedAtDescendingComparator.
            snapshot?.let { snap ->
                _deletionRequests.value = snap.documents.map { it.toDeletionRequest() }.sortedWith(RequestedAtDescendingComparator())
            }
        }
    }

    /**
     * Example: " École-Sainte Marie " becomes "écolesaintemarie": trimmed, lowercased, and every
     * non-letter, non-digit removed.
     */
    fun normalizeSyncKey(value: String): String = value.trim().lowercase().filter { it.isLetterOrDigit() }

    /**
     * Keys use the normalized name, so "Ecole A" and "ecole-a" share one flag.
     */
    fun isCommissionSettled(name: String): Boolean =
        sharedPrefs.getBoolean("commission_settled_${normalizeSyncKey(name)}", false)

    fun getCommissionSettledCount(name: String): Int =
        sharedPrefs.getInt("commission_settled_count_${normalizeSyncKey(name)}", 0)

    /** Keeps the oldest local account of each school name (case-insensitive), which the school's data rows point to. */
    suspend fun cleanupDuplicateSchoolAccounts() {
        // Groups by trimmed, lowercased name; in each group of several rows every distinct
        // spelling is deleted by name and the lowest-id row is inserted back unchanged. Example:
        // id 3 "Ecole" and id 7 "ecole " are both deleted and row 3 returns.
        repository.getAllSchoolAccounts().groupBy { it.schoolName.trim().lowercase() }.values
            .filter { it.size > 1 }
            .forEach { group ->
                val keep = group.minBy { it.id }
                group.map { it.schoolName }.distinct().forEach { repository.deleteSchoolAccountByName(it) }
                repository.insertSchoolAccountDirect(keep)
            }
    }

    /**
     * Joins local accounts, the admin's excepted, with Firestore school documents whose id
     * contains "@", matched by lowercased name; offline only local accounts are listed. Document
     * fields win over account fields, except the two online-payment counters, which take the
     * larger value; onlinePaymentEnabled defaults to true. Pending validations come first, then
     * the newest createdAt.
     */
    suspend fun loadAdminSchools() {
        val accounts = repository.getAllSchoolAccounts().filterNot { it.schoolName.equals(ADMIN_ACCOUNT, true) }
        val docs = try {
            awaitTask(firestore.collection("schools").get())?.documents.orEmpty().filter { it.id.contains("@") }
        } catch (e: Exception) {
            Log.w(TAG, "Liste des écoles hors ligne : ${e.message}")
            emptyList()
        }
        val docsByName = docs.associateBy { it.id.lowercase() }
        val names = (accounts.map { it.schoolName.lowercase() } + docsByName.keys).distinct()
        _adminSchools.value = names.map { key ->
            val acc = accounts.firstOrNull { it.schoolName.lowercase() == key }
            val doc = docsByName[key]
            // acc!! is reached only when no document matched, so the key came from an account and
            // acc exists; email keeps the document id's own case.
            val email = doc?.id ?: acc!!.schoolName
            SchoolAdminItem(
                email = email,
                schoolName = acc?.schoolName ?: email,
                displayName = doc?.getString("displayName") ?: acc?.displayName ?: "",
                mobileNumber = doc?.getString("mobileNumber") ?: acc?.paymentPhoneNumber ?: "",
                region = doc?.getString("region") ?: acc?.address ?: "",
                founderPhone = doc?.getString("founderPhone") ?: acc?.founderPhone ?: "",
                schoolCode = doc?.getString("schoolCode") ?: "",
                founderName = doc?.getString("founderName") ?: "",
                creatorEmail = doc?.getString("creatorEmail") ?: email,
                onlinePaymentsCount = maxOf(doc?.getLong("onlinePaymentsCount")?.toInt() ?: 0, acc?.onlinePaymentsCount ?: 0),
                onlinePaymentsTotal = maxOf(doc?.getLong("onlinePaymentsTotal") ?: 0L, acc?.onlinePaymentsTotal ?: 0L),
                unpaidCommission = doc?.getLong("unpaidCommission") ?: acc?.unpaidCommission ?: 0L,
                hasActiveSubscription = doc?.getBoolean("hasActiveSubscription") ?: acc?.hasActiveSubscription ?: false,
                isPendingValidation = doc?.getBoolean("isPendingValidation") ?: acc?.isPendingValidation ?: false,
                subscriptionExpiryDate = doc?.getLong("subscriptionExpiryDate") ?: acc?.subscriptionExpiryDate ?: 0L,
                isAppLocked = doc?.getBoolean("isAppLocked") ?: acc?.isAppLocked ?: false,
                lockReason = doc?.getString("lockReason") ?: acc?.lockReason ?: "",
                onlinePaymentEnabled = doc?.getBoolean("onlinePaymentEnabled") ?: acc?.onlinePaymentEnabled ?: true,
                rejectionReason = doc?.getString("rejectionReason") ?: acc?.rejectionReason,
                createdAt = doc?.getLong("createdAt") ?: acc?.createdAt ?: 0L
            )
        }.sortedWith(compareByDescending<SchoolAdminItem> { it.isPendingValidation }.thenByDescending { it.createdAt })
    }

    // Subscription and commission payments: the last order of the current school, SUB_ (subscription) or COM_ (commission)
    private fun pendingKey(key: String) = "${key}_${_schoolAccount.value?.id}"

    /**
     * Keys end with the current account id, so each school on the device keeps one pending order,
     * and with no account they end in "_null"; a null operation id removes that key.
     */
    fun savePendingOrderId(orderId: String, operationId: String?) {
        sharedPrefs.edit().putString(pendingKey("pending_order_id"), orderId).putString(pendingKey("pending_operation_id"), operationId).apply()
    }

    fun clearPendingOrderId() {
        sharedPrefs.edit().remove(pendingKey("pending_order_id")).remove(pendingKey("pending_operation_id")).apply()
    }

    /** The saved order and its operation id when the order is of this purpose ("SUB_" or "COM_"), else nulls. */
    private fun pendingOrder(prefix: String): Pair<String?, String?> {
        // Example: a saved "COM_12" asked for with "SUB_" yields (null, null), so a commission
        // order is never checked as a subscription.
        val order = sharedPrefs.getString(pendingKey("pending_order_id"), null)?.takeIf { it.startsWith(prefix) }
        return order to order?.let { sharedPrefs.getString(pendingKey("pending_operation_id"), null) }
    }

    fun checkPendingPaymentStatus(orderId: String? = null, onResult: (String) -> Unit) {
        val (savedOrder, savedOperation) = pendingOrder("SUB_")
        // A given reference is checked alone unless it is the saved order, whose operation id goes with it
        val ids = when {
            // Example: with saved "SUB_1" and operation "op9", null gives [SUB_1, op9], "SUB_1"
            // gives the same, "SUB_2" gives [SUB_2]; blank ids are dropped and duplicates removed.
            orderId == null -> listOfNotNull(savedOrder, savedOperation)
            orderId == savedOrder -> listOfNotNull(orderId, savedOperation)
            else -> listOf(orderId)
        }.filter { it.isNotBlank() }.distinct()
        // Any exception reports PENDING on the main thread, so a failed check leaves the order
        // open rather than failing it.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                checkPendingPaymentStatus(ids, this@SchoolViewModel, onResult)
            } catch (e: Exception) {
                Log.e(TAG, "Error checking payment status", e)
                withContext(Dispatchers.Main) { onResult("PENDING") }
            }
        }
    }

    fun checkPendingCommissionPaymentStatus(onResult: (String) -> Unit) {
        val (order, operation) = pendingOrder("COM_")
        // Without a saved COM_ order the answer is FAILED at once, on the caller's thread.
        if (order.isNullOrBlank()) {
            onResult("FAILED")
            return
        }
        // The operation id is the tracking reference when present and non-blank, else the order
        // id.
        val tracking = operation?.takeIf { it.isNotBlank() } ?: order
        viewModelScope.launch(Dispatchers.IO) {
            try {
                checkPendingCommissionPaymentStatus(order, tracking, this@SchoolViewModel, onResult)
            } catch (e: Exception) {
                Log.e(TAG, "Error checking commission payment status", e)
                withContext(Dispatchers.Main) { onResult("PENDING") }
            }
        }
    }

    /**
     * One year from today or from the current expiry, whichever is later, so early renewal keeps
     * unused time. Example: an expiry 30 days ahead becomes that expiry plus 365 days.
     */
    private fun nextExpiry(account: SchoolAccount) =
        maxOf(System.currentTimeMillis(), account.subscriptionExpiryDate) + 365L * 86_400_000L

    /**
     * Caches the active flag and expiry under the normalized school name, display name and
     * prefix-free name, skipping blanks and duplicates, plus an active flag under the account id.
     */
    private fun cacheSubscription(account: SchoolAccount, expiry: Long) {
        val edit = sharedPrefs.edit()
        listOf(account.schoolName, account.displayName, baseName(account.schoolName))
            .map { normalizeSyncKey(it) }.filter { it.isNotBlank() }.distinct()
            .forEach { edit.putBoolean("sub_active_$it", true).putLong("sub_expiry_$it", expiry) }
        edit.putBoolean("sub_active_${account.id}", true).apply()
    }

    /**
     * Updates memory first so the gate opens at once, then writes Room and merges the same three
     * fields into Firestore, each in its own coroutine.
     */
    fun unlockSchoolDefinitively() {
        val account = _schoolAccount.value ?: return
        val expiry = nextExpiry(account)
        cacheSubscription(account, expiry)
        _schoolAccount.value = account.copy(hasActiveSubscription = true, isPendingValidation = false, subscriptionExpiryDate = expiry)
        viewModelScope.launch { repository.activateSubscription(account.id, expiry) }
        syncSchoolDoc(account, mapOf("hasActiveSubscription" to true, "isPendingValidation" to false, "subscriptionExpiryDate" to expiry))
    }

    /**
     * Clears the lock and debt in memory, in Room and in Firestore, then records the settlement in
     * preferences under the normalized school and display names, one count higher each time.
     */
    fun unlockMySchoolAfterCommission() {
        val account = _schoolAccount.value ?: return
        val unlocked = account.copy(isAppLocked = false, lockReason = "", unpaidCommission = 0L)
        _schoolAccount.value = unlocked
        viewModelScope.launch {
            // The DAO's unlock also marks the subscription active, so it is used only for a subscribed school
            if (account.hasActiveSubscription) {
                repository.unlockSchoolByNameOrId(account.schoolName, account.id, account.subscriptionExpiryDate)
            } else {
                repository.updateSchoolAccount(unlocked)
            }
        }
        syncSchoolDoc(account, mapOf("isAppLocked" to false, "lockReason" to "", "unpaidCommission" to 0L))
        val edit = sharedPrefs.edit()
        listOf(account.schoolName, account.displayName).filter { it.isNotBlank() }.forEach {
            val key = normalizeSyncKey(it)
            // The count is read from committed values, so when both names normalize to the same
            // key it rises by one, not two.
            edit.putBoolean("commission_settled_$key", true).putInt("commission_settled_count_$key", getCommissionSettledCount(it) + 1)
        }
        edit.apply()
    }

    /**
     * Any status but ACTIVE, case ignored, marks the subscription inactive yet keeps the old
     * expiry; ref and phone replace stored values only when given (non-null ref, non-blank phone),
     * and pending validation is cleared either way.
     */
    fun updateSubscriptionStatus(status: String, year: String, ref: String?, phone: String) {
        val account = _schoolAccount.value ?: return
        val active = status.equals("ACTIVE", true)
        val expiry = if (active) nextExpiry(account) else account.subscriptionExpiryDate
        val updated = account.copy(
            hasActiveSubscription = active,
            isPendingValidation = false,
            subscriptionExpiryDate = expiry,
            transactionId = ref ?: account.transactionId,
            paymentPhoneNumber = phone.ifBlank { account.paymentPhoneNumber }
        )
        _schoolAccount.value = updated
        // The pre-update account is enough here: only its names and id are used, and the copy
        // leaves them unchanged.
        if (active) cacheSubscription(account, expiry)
        viewModelScope.launch { repository.updateSchoolAccount(updated) }
        syncSchoolDoc(
            account,
            mapOf(
                "hasActiveSubscription" to active,
                "isPendingValidation" to false,
                "subscriptionExpiryDate" to expiry,
                "subscriptionStatus" to status,
                "subscriptionYear" to year,
                "transactionId" to updated.transactionId,
                "paymentPhoneNumber" to updated.paymentPhoneNumber
            )
        )
    }

    /** Merges [fields] into schools/{name}; a document that does not exist yet also gets the account's displayName, address and founderPhone. */
    suspend fun mergeSchoolDoc(name: String, account: SchoolAccount?, fields: Map<String, Any?>) {
        // Reads the document first, and a read failure throws to the caller. Identity fields are
        // added only when no document exists yet, and the caller's fields override them on a key
        // clash since they come second in the sum.
        val doc = schoolDoc(name)
        val identity = if (account == null || awaitTask(doc.get())?.exists() == true) emptyMap()
        else mapOf("displayName" to account.displayName, "address" to account.address, "founderPhone" to account.founderPhone)
        awaitTask(doc.set(identity + fields, SetOptions.merge()))
    }

    /**
     * Only logs a failure; the in-memory and Room updates made before are not undone.
     */
    private fun syncSchoolDoc(account: SchoolAccount, fields: Map<String, Any?>) = viewModelScope.launch {
        try {
            mergeSchoolDoc(account.schoolName, account, fields)
        } catch (e: Exception) {
            Log.e(TAG, "Error syncing ${fields.keys} to Firebase", e)
        }
    }

    /**
     * Removes every Firestore listener so no snapshot callback launches work after the scope is
     * cancelled.
     */
    override fun onCleared() {
        schoolsRegistration.remove()
        schoolRegistrations.forEach { it.remove() }
        super.onCleared()
    }

    companion object {
        const val TAG = "SchoolViewModel"
        const val ADMIN_ACCOUNT = "admin@mail.example"
    }
}

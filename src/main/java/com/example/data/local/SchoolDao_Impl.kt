/*
 * Stores and reads school data (subjects, grades, students, payments, expenses and school
 * accounts) by mapping Kotlin model objects to SQLite rows and back through Room's connection API.
 * Inserts and updates go through adapters built once in init. Deletes and the targeted account
 * updates prepare their own SQL, and every write runs through performSuspending as a writable call
 * inside a transaction. One-shot reads run read-only without a transaction and return an object, a
 * list, a count or null. Observable reads are built with createFlow over named tables, so Room
 * re-runs the query and emits a new result whenever a write touches one of those tables. Every
 * query binds arguments by 1-based position, steps through the rows and closes its statement in a
 * finally block.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The class keeps one RoomDatabase and eleven adapters: six for inserts and five for updates. All
 * of them are created in init and shared by every later insert or update call. All other methods
 * prepare a fresh statement per call on the connection that performSuspending or createFlow hands
 * them, so no statement object outlives the call that made it.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SchoolDao_Impl(
  __db: RoomDatabase,
) : SchoolDao {
  /**
   * Both performSuspending and createFlow take this handle to get a connection. createFlow also
   * uses it to watch the table names it is given, which is how the Flow-returning queries learn
   * they must re-run after a write.
   */
  private val __db: RoomDatabase

  /**
   * An insert adapter pairs an SQL string from createQuery with a bind function that fills the
   * placeholders for one entity. The insert methods below pass it a connection and an object. No
   * statement state is kept between calls in this class.
   */
  private val __insertAdapterOfSubject: EntityInsertAdapter<Subject>

  private val __insertAdapterOfStudentGrade: EntityInsertAdapter<StudentGrade>

  private val __insertAdapterOfStudent: EntityInsertAdapter<Student>

  private val __insertAdapterOfPayment: EntityInsertAdapter<Payment>

  private val __insertAdapterOfExpense: EntityInsertAdapter<Expense>

  private val __insertAdapterOfSchoolAccount: EntityInsertAdapter<SchoolAccount>

  /**
   * Each update adapter rewrites every column of the row whose id matches the entity's id,
   * including the id itself, which is set to the same value. Grades have no entry here: they are
   * only written through the REPLACE insert adapter, whose conflict handling overwrites a row that
   * has the same id.
   */
  private val __updateAdapterOfSubject: EntityDeleteOrUpdateAdapter<Subject>

  private val __updateAdapterOfStudent: EntityDeleteOrUpdateAdapter<Student>

  private val __updateAdapterOfPayment: EntityDeleteOrUpdateAdapter<Payment>

  private val __updateAdapterOfExpense: EntityDeleteOrUpdateAdapter<Expense>

  private val __updateAdapterOfSchoolAccount: EntityDeleteOrUpdateAdapter<SchoolAccount>
  /**
   * The order of the assignments does not matter, because no adapter uses another. All eleven read
   * the entity only inside bind, which runs at call time and not here.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSubject = object : EntityInsertAdapter<Subject>() {
      // nullif(?, 0) turns a model id of 0 into NULL, so the database picks a new key. Any other
      // id is stored as given. With OR REPLACE, a row that already has that id is deleted and the
      // new values take its place. Example: Subject(id = 0, …) gets the next free key, while
      // Subject(id = 5, …) overwrites row 5 in full.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `subjects` (`id`,`schoolId`,`section`,`grade`,`name`,`coefficient`,`maxScore`,`remoteId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // The positions must follow the column list in createQuery: 1 is id, 2 schoolId, 3 section,
      // 4 grade, 5 name, 6 coefficient, 7 maxScore and 8 remoteId. The Int fields are widened to
      // Long and maxScore to Double, because SQLiteStatement binds only long, double, text, blob
      // or null. A maxScore of 20f is bound as 20.0.
      protected override fun bind(statement: SQLiteStatement, entity: Subject) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindText(3, entity.section)
        statement.bindText(4, entity.grade)
        statement.bindText(5, entity.name)
        statement.bindLong(6, entity.coefficient.toLong())
        statement.bindDouble(7, entity.maxScore.toDouble())
        statement.bindText(8, entity.remoteId)
      }
    }
    this.__insertAdapterOfStudentGrade = object : EntityInsertAdapter<StudentGrade>() {
      // Grades also use nullif on id and OR REPLACE. This makes insertGrade the single path for
      // both adding a grade (id 0) and changing one (an existing id), since no update adapter
      // exists for grades.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `grades` (`id`,`schoolId`,`studentId`,`studentRemoteId`,`subjectId`,`subjectRemoteId`,`term`,`evaluationScore`,`examScore`,`teacherComment`,`remoteId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // The eleven positions follow the grades column list. studentId and subjectId carry the
      // local keys, and studentRemoteId and subjectRemoteId carry the remote keys, so both kinds
      // of reference are written on every insert.
      protected override fun bind(statement: SQLiteStatement, entity: StudentGrade) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindLong(3, entity.studentId.toLong())
        statement.bindText(4, entity.studentRemoteId)
        statement.bindLong(5, entity.subjectId.toLong())
        statement.bindText(6, entity.subjectRemoteId)
        statement.bindText(7, entity.term)
        // A null score binds SQL NULL instead of 0.0, so "no score yet" stays different from a
        // real score of zero. The readers below check isNull before calling getDouble, so the null
        // survives the round trip.
        val _tmpEvaluationScore: Float? = entity.evaluationScore
        if (_tmpEvaluationScore == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpEvaluationScore.toDouble())
        }
        val _tmpExamScore: Float? = entity.examScore
        if (_tmpExamScore == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpExamScore.toDouble())
        }
        val _tmpTeacherComment: String? = entity.teacherComment
        if (_tmpTeacherComment == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpTeacherComment)
        }
        // remoteId is non-null in the model and always bound as text. The lookup and dedup queries
        // rely on that text value.
        statement.bindText(11, entity.remoteId)
      }
    }
    this.__insertAdapterOfStudent = object : EntityInsertAdapter<Student>() {
      // Students use the same nullif-on-zero key rule and OR REPLACE. Re-inserting a student that
      // has a known id replaces the whole row, photo included.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `students` (`id`,`schoolId`,`firstName`,`lastName`,`grade`,`section`,`remoteId`,`parentWhatsApp`,`registrationFee`,`reenrollmentFee`,`photoBase64`,`schoolYear`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // There are twelve placeholders. parentWhatsApp at 8 and photoBase64 at 11 are the only
      // nullable ones and take bindNull when absent. All other fields are written as given.
      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindText(3, entity.firstName)
        statement.bindText(4, entity.lastName)
        statement.bindText(5, entity.grade)
        statement.bindText(6, entity.section)
        statement.bindText(7, entity.remoteId)
        val _tmpParentWhatsApp: String? = entity.parentWhatsApp
        if (_tmpParentWhatsApp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpParentWhatsApp)
        }
        // Both fees are already Long in the model, so they are bound without conversion. The
        // amount is stored exactly, with no rounding in this layer.
        statement.bindLong(9, entity.registrationFee)
        statement.bindLong(10, entity.reenrollmentFee)
        val _tmpPhotoBase64: String? = entity.photoBase64
        if (_tmpPhotoBase64 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPhotoBase64)
        }
        statement.bindText(12, entity.schoolYear)
      }
    }
    this.__insertAdapterOfPayment = object : EntityInsertAdapter<Payment>() {
      // Payments use OR IGNORE instead of REPLACE. When the insert breaks a constraint, such as an
      // id that already exists, the statement quietly does nothing and raises no error.
      // Re-inserting an edited payment therefore leaves the stored one as it was; changes must go
      // through updatePayment.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `payments` (`id`,`schoolId`,`studentId`,`amount`,`date`,`reason`,`remoteId`,`paymentMethod`,`isCancelled`,`cancellationReason`,`cancelledBy`,`cancelledAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // There are twelve placeholders. The cancellation fields at 10, 11 and 12 are nullable, so a
      // payment that was never cancelled stores NULL in all three.
      protected override fun bind(statement: SQLiteStatement, entity: Payment) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindLong(3, entity.studentId.toLong())
        statement.bindLong(4, entity.amount)
        statement.bindLong(5, entity.date)
        statement.bindText(6, entity.reason)
        statement.bindText(7, entity.remoteId)
        statement.bindText(8, entity.paymentMethod)
        // The Boolean becomes 1 or 0. The readers turn any nonzero value back into true, so a
        // stored 1 reads as isCancelled = true.
        val _tmp: Int = if (entity.isCancelled) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpCancellationReason: String? = entity.cancellationReason
        if (_tmpCancellationReason == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCancellationReason)
        }
        val _tmpCancelledBy: String? = entity.cancelledBy
        if (_tmpCancelledBy == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCancelledBy)
        }
        // cancelledAt is a nullable Long. Null binds NULL, and any value is stored as the raw
        // number the model holds.
        val _tmpCancelledAt: Long? = entity.cancelledAt
        if (_tmpCancelledAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpCancelledAt)
        }
      }
    }
    this.__insertAdapterOfExpense = object : EntityInsertAdapter<Expense>() {
      // Expenses share the OR IGNORE rule with payments. An insert that conflicts with an existing
      // row is dropped without error, and updateExpense is the way to change a stored expense.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `expenses` (`id`,`schoolId`,`amount`,`date`,`reason`,`section`,`remoteId`,`schoolYear`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // There are eight positions and none is nullable. amount and date are Long and bound
      // directly, and section, remoteId and schoolYear are text.
      protected override fun bind(statement: SQLiteStatement, entity: Expense) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindLong(3, entity.amount)
        statement.bindLong(4, entity.date)
        statement.bindText(5, entity.reason)
        statement.bindText(6, entity.section)
        statement.bindText(7, entity.remoteId)
        statement.bindText(8, entity.schoolYear)
      }
    }
    this.__insertAdapterOfSchoolAccount = object : EntityInsertAdapter<SchoolAccount>() {
      // School accounts use nullif-on-zero and OR REPLACE over 22 columns. A replace rewrites
      // every field, including both password hashes and the subscription state, with whatever the
      // passed object holds.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `school_accounts` (`id`,`schoolName`,`passwordHash`,`financierPasswordHash`,`hasActiveSubscription`,`isPendingValidation`,`paymentPhoneNumber`,`transactionId`,`displayName`,`rejectionReason`,`createdAt`,`address`,`founderPhone`,`subscriptionExpiryDate`,`currency`,`logoBase64`,`onlinePaymentEnabled`,`isAppLocked`,`unpaidCommission`,`onlinePaymentsCount`,`onlinePaymentsTotal`,`lockReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The bind order must match the 22 names in createQuery exactly. Shifting one position would
      // store, for example, a phone number in the transactionId column without any error from
      // SQLite.
      protected override fun bind(statement: SQLiteStatement, entity: SchoolAccount) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.schoolName)
        statement.bindText(3, entity.passwordHash)
        statement.bindText(4, entity.financierPasswordHash)
        // Four Booleans are stored as 0 or 1: hasActiveSubscription at 5, isPendingValidation at
        // 6, onlinePaymentEnabled at 17 and isAppLocked at 18. The _tmp, _tmp_1, _tmp_2 and _tmp_3
        // locals are numbered in that bind order.
        val _tmp: Int = if (entity.hasActiveSubscription) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPendingValidation) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmpPaymentPhoneNumber: String? = entity.paymentPhoneNumber
        if (_tmpPaymentPhoneNumber == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPaymentPhoneNumber)
        }
        val _tmpTransactionId: String? = entity.transactionId
        if (_tmpTransactionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTransactionId)
        }
        statement.bindText(9, entity.displayName)
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpRejectionReason)
        }
        // createdAt and subscriptionExpiryDate are bound as raw Long values. This layer applies no
        // unit or time zone, so whatever the caller puts in the model is stored as it is.
        statement.bindLong(11, entity.createdAt)
        statement.bindText(12, entity.address)
        statement.bindText(13, entity.founderPhone)
        statement.bindLong(14, entity.subscriptionExpiryDate)
        statement.bindText(15, entity.currency)
        val _tmpLogoBase64: String? = entity.logoBase64
        if (_tmpLogoBase64 == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpLogoBase64)
        }
        val _tmp_2: Int = if (entity.onlinePaymentEnabled) 1 else 0
        statement.bindLong(17, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isAppLocked) 1 else 0
        statement.bindLong(18, _tmp_3.toLong())
        statement.bindLong(19, entity.unpaidCommission)
        // onlinePaymentsCount is an Int widened to Long, while unpaidCommission and
        // onlinePaymentsTotal are already Long. All three are stored exactly.
        statement.bindLong(20, entity.onlinePaymentsCount.toLong())
        statement.bindLong(21, entity.onlinePaymentsTotal)
        val _tmpLockReason: String? = entity.lockReason
        if (_tmpLockReason == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpLockReason)
        }
      }
    }
    this.__updateAdapterOfSubject = object : EntityDeleteOrUpdateAdapter<Subject>() {
      // UPDATE OR ABORT on a constraint violation stops the statement with an error, and because
      // performSuspending runs it in a transaction, nothing from that call persists. A matching
      // row is found by id. If no row has that id, zero rows change and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `subjects` SET `id` = ?,`schoolId` = ?,`section` = ?,`grade` = ?,`name` = ?,`coefficient` = ?,`maxScore` = ?,`remoteId` = ? WHERE `id` = ?"

      // Positions 1 to 8 are the SET values, in the same order as the insert adapter. Position 9
      // is the WHERE key.
      protected override fun bind(statement: SQLiteStatement, entity: Subject) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindText(3, entity.section)
        statement.bindText(4, entity.grade)
        statement.bindText(5, entity.name)
        statement.bindLong(6, entity.coefficient.toLong())
        statement.bindDouble(7, entity.maxScore.toDouble())
        statement.bindText(8, entity.remoteId)
        // The entity's id is bound twice, once as a SET value and once in WHERE, so the row keeps
        // its key. The WHERE binding must come last because the placeholders are numbered in the
        // order they appear in the SQL.
        statement.bindLong(9, entity.id.toLong())
      }
    }
    this.__updateAdapterOfStudent = object : EntityDeleteOrUpdateAdapter<Student>() {
      // The student update rewrites all eleven data columns plus id for the row with the entity's
      // id. Clearing parentWhatsApp or photoBase64 in the model stores NULL.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `students` SET `id` = ?,`schoolId` = ?,`firstName` = ?,`lastName` = ?,`grade` = ?,`section` = ?,`remoteId` = ?,`parentWhatsApp` = ?,`registrationFee` = ?,`reenrollmentFee` = ?,`photoBase64` = ?,`schoolYear` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindText(3, entity.firstName)
        statement.bindText(4, entity.lastName)
        statement.bindText(5, entity.grade)
        statement.bindText(6, entity.section)
        statement.bindText(7, entity.remoteId)
        val _tmpParentWhatsApp: String? = entity.parentWhatsApp
        if (_tmpParentWhatsApp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpParentWhatsApp)
        }
        statement.bindLong(9, entity.registrationFee)
        statement.bindLong(10, entity.reenrollmentFee)
        val _tmpPhotoBase64: String? = entity.photoBase64
        if (_tmpPhotoBase64 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPhotoBase64)
        }
        statement.bindText(12, entity.schoolYear)
        // Position 13 is the WHERE id. An entity whose id is 0 updates a row only if one is stored
        // with key 0.
        statement.bindLong(13, entity.id.toLong())
      }
    }
    this.__updateAdapterOfPayment = object : EntityDeleteOrUpdateAdapter<Payment>() {
      // The payment update is the only method in this class that changes columns of an existing
      // payment row, because its insert ignores conflicts. Setting isCancelled and the three
      // cancellation fields on the model and passing it here is what records a cancellation.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `payments` SET `id` = ?,`schoolId` = ?,`studentId` = ?,`amount` = ?,`date` = ?,`reason` = ?,`remoteId` = ?,`paymentMethod` = ?,`isCancelled` = ?,`cancellationReason` = ?,`cancelledBy` = ?,`cancelledAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Payment) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindLong(3, entity.studentId.toLong())
        statement.bindLong(4, entity.amount)
        statement.bindLong(5, entity.date)
        statement.bindText(6, entity.reason)
        statement.bindText(7, entity.remoteId)
        statement.bindText(8, entity.paymentMethod)
        val _tmp: Int = if (entity.isCancelled) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpCancellationReason: String? = entity.cancellationReason
        if (_tmpCancellationReason == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCancellationReason)
        }
        val _tmpCancelledBy: String? = entity.cancelledBy
        if (_tmpCancelledBy == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCancelledBy)
        }
        val _tmpCancelledAt: Long? = entity.cancelledAt
        if (_tmpCancelledAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpCancelledAt)
        }
        // Position 13 is the WHERE id. It comes after the twelve SET values.
        statement.bindLong(13, entity.id.toLong())
      }
    }
    this.__updateAdapterOfExpense = object : EntityDeleteOrUpdateAdapter<Expense>() {
      // The expense update rewrites amount, date, reason, section, remoteId and schoolYear for the
      // matching id. Position 9 is the WHERE key.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `expenses` SET `id` = ?,`schoolId` = ?,`amount` = ?,`date` = ?,`reason` = ?,`section` = ?,`remoteId` = ?,`schoolYear` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Expense) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.schoolId.toLong())
        statement.bindLong(3, entity.amount)
        statement.bindLong(4, entity.date)
        statement.bindText(5, entity.reason)
        statement.bindText(6, entity.section)
        statement.bindText(7, entity.remoteId)
        statement.bindText(8, entity.schoolYear)
        statement.bindLong(9, entity.id.toLong())
      }
    }
    this.__updateAdapterOfSchoolAccount = object : EntityDeleteOrUpdateAdapter<SchoolAccount>() {
      // The account update writes all 22 columns. A caller that changes one field has to pass an
      // otherwise complete object, for example one loaded with getSchoolAccountByName. Otherwise
      // the hashes, flags and counters it did not mean to change are overwritten with the object's
      // values.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `school_accounts` SET `id` = ?,`schoolName` = ?,`passwordHash` = ?,`financierPasswordHash` = ?,`hasActiveSubscription` = ?,`isPendingValidation` = ?,`paymentPhoneNumber` = ?,`transactionId` = ?,`displayName` = ?,`rejectionReason` = ?,`createdAt` = ?,`address` = ?,`founderPhone` = ?,`subscriptionExpiryDate` = ?,`currency` = ?,`logoBase64` = ?,`onlinePaymentEnabled` = ?,`isAppLocked` = ?,`unpaidCommission` = ?,`onlinePaymentsCount` = ?,`onlinePaymentsTotal` = ?,`lockReason` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SchoolAccount) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.schoolName)
        statement.bindText(3, entity.passwordHash)
        statement.bindText(4, entity.financierPasswordHash)
        val _tmp: Int = if (entity.hasActiveSubscription) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPendingValidation) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmpPaymentPhoneNumber: String? = entity.paymentPhoneNumber
        if (_tmpPaymentPhoneNumber == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPaymentPhoneNumber)
        }
        val _tmpTransactionId: String? = entity.transactionId
        if (_tmpTransactionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTransactionId)
        }
        statement.bindText(9, entity.displayName)
        val _tmpRejectionReason: String? = entity.rejectionReason
        if (_tmpRejectionReason == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpRejectionReason)
        }
        statement.bindLong(11, entity.createdAt)
        statement.bindText(12, entity.address)
        statement.bindText(13, entity.founderPhone)
        statement.bindLong(14, entity.subscriptionExpiryDate)
        statement.bindText(15, entity.currency)
        val _tmpLogoBase64: String? = entity.logoBase64
        if (_tmpLogoBase64 == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpLogoBase64)
        }
        val _tmp_2: Int = if (entity.onlinePaymentEnabled) 1 else 0
        statement.bindLong(17, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isAppLocked) 1 else 0
        statement.bindLong(18, _tmp_3.toLong())
        statement.bindLong(19, entity.unpaidCommission)
        statement.bindLong(20, entity.onlinePaymentsCount.toLong())
        statement.bindLong(21, entity.onlinePaymentsTotal)
        val _tmpLockReason: String? = entity.lockReason
        if (_tmpLockReason == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpLockReason)
        }
        // Position 23 is the WHERE id, after the 22 SET values.
        statement.bindLong(23, entity.id.toLong())
      }
    }
  }

  /**
   * performSuspending(__db, false, true) asks for a writable connection and a transaction. An
   * exception during the insert rolls it back, and a commit marks subjects as changed, so any open
   * subjects Flow re-runs. The new row's key is not returned. A caller that needs it must query
   * again, for example with getSubjectIdByRemoteId.
   */
  public override suspend fun insertSubject(subject: Subject): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSubject.insert(_connection, subject)
    // The lambda's last expression is its result. The explicit Unit makes that match the declared
    // Unit return type instead of whatever insert returns.
    Unit
  }

  /**
   * The grade goes through OR REPLACE. With id 0 it becomes a new row, and with an existing id it
   * replaces that row completely, nullable scores included.
   */
  public override suspend fun insertGrade(grade: StudentGrade): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfStudentGrade.insert(_connection, grade)
    Unit
  }

  /**
   * A student with id 0 becomes a new row, and one with an existing id replaces the stored row.
   */
  public override suspend fun insertStudent(student: Student): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfStudent.insert(_connection, student)
    Unit
  }

  /**
   * The payment goes through OR IGNORE. Returning normally does not prove a row was written,
   * because a conflicting insert is dropped without error.
   */
  public override suspend fun insertPayment(payment: Payment): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPayment.insert(_connection, payment)
    Unit
  }

  /**
   * Like insertPayment, this can finish without writing when the expense conflicts with an
   * existing row.
   */
  public override suspend fun insertExpense(expense: Expense): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfExpense.insert(_connection, expense)
    Unit
  }

  /**
   * OR REPLACE means passing an account that has an existing id overwrites every column of that
   * account in one step.
   */
  public override suspend fun insertSchoolAccount(account: SchoolAccount): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSchoolAccount.insert(_connection, account)
    Unit
  }

  /**
   * handle returns the number of rows changed, and that number is dropped here. Callers cannot
   * tell whether the subject existed.
   */
  public override suspend fun updateSubject(subject: Subject): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfSubject.handle(_connection, subject)
    Unit
  }

  /**
   * The changed-row count is dropped, so updating a student that is not stored finishes silently.
   */
  public override suspend fun updateStudent(student: Student): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfStudent.handle(_connection, student)
    Unit
  }

  /**
   * A successful commit invalidates payments, so getPaymentsForStudent, getAllPayments and
   * getTotalCollected re-run. A cancellation saved here therefore drops out of the collected total
   * on its next emission.
   */
  public override suspend fun updatePayment(payment: Payment): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfPayment.handle(_connection, payment)
    Unit
  }

  /**
   * A commit invalidates expenses, so getAllExpenses and getTotalExpenses emit again.
   */
  public override suspend fun updateExpense(expense: Expense): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfExpense.handle(_connection, expense)
    Unit
  }

  /**
   * A commit invalidates school_accounts, which re-runs getSubscriptionStatus and
   * getPendingValidationStatus for every collector, whichever account changed.
   */
  public override suspend fun updateSchoolAccount(account: SchoolAccount): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSchoolAccount.handle(_connection, account)
    Unit
  }

  /**
   * The three filters use exact equality, so section and grade must match the stored text
   * character for character. The Flow re-runs after any write to subjects, including writes for
   * other schools, and emits the full list again.
   */
  public override fun getSubjectsForGrade(
    schoolId: Int,
    section: String,
    grade: String,
  ): Flow<List<Subject>> {
    // ORDER BY name ASC sorts with SQLite's default text ordering. Under the default collation,
    // for example, "Zoology" sorts before "art" because uppercase letters come first.
    val _sql: String =
        "SELECT * FROM subjects WHERE schoolId = ? AND section = ? AND grade = ? ORDER BY name ASC"
    // The false argument means the query does not run inside a transaction. The lambda runs once
    // when the Flow is collected and again after each change to subjects. Each run prepares and
    // closes its own statement.
    return createFlow(__db, false, arrayOf("subjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, section)
        _argIndex = 3
        _stmt.bindText(_argIndex, grade)
        // Column positions are looked up by name once, before any row is read, so the loop does
        // not depend on the column order of SELECT *. If a named column is missing, for example
        // after a schema change, the lookup throws before any row is returned.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCoefficient: Int = getColumnIndexOrThrow(_stmt, "coefficient")
        val _columnIndexOfMaxScore: Int = getColumnIndexOrThrow(_stmt, "maxScore")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<Subject> = mutableListOf()
        // step() returns true for each row and false at the end. A school with no matching
        // subjects therefore emits an empty list, never null.
        while (_stmt.step()) {
          val _item: Subject
          val _tmpId: Int
          // Keys are stored as 64-bit integers and narrowed with toInt(). A stored value outside
          // the Int range would wrap, but values written from Int fields round-trip exactly.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCoefficient: Int
          _tmpCoefficient = _stmt.getLong(_columnIndexOfCoefficient).toInt()
          val _tmpMaxScore: Float
          // maxScore comes back as a Double and is narrowed to Float. A value written from a
          // Float, such as 20f, returns exactly 20f.
          _tmpMaxScore = _stmt.getDouble(_columnIndexOfMaxScore).toFloat()
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              Subject(_tmpId,_tmpSchoolId,_tmpSection,_tmpGrade,_tmpName,_tmpCoefficient,_tmpMaxScore,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws, for example
        // when getText meets a NULL in a non-null column.
        _stmt.close()
      }
    }
  }

  /**
   * The result is sorted by section, then grade, then name. Example: within section A and grade 6,
   * "Art" comes before "Math", and all subjects of grade 6 come before those of grade 7 if "6"
   * sorts before "7" as text.
   */
  public override fun getAllSubjects(schoolId: Int): Flow<List<Subject>> {
    val _sql: String =
        "SELECT * FROM subjects WHERE schoolId = ? ORDER BY section ASC, grade ASC, name ASC"
    return createFlow(__db, false, arrayOf("subjects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCoefficient: Int = getColumnIndexOrThrow(_stmt, "coefficient")
        val _columnIndexOfMaxScore: Int = getColumnIndexOrThrow(_stmt, "maxScore")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<Subject> = mutableListOf()
        while (_stmt.step()) {
          val _item: Subject
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCoefficient: Int
          _tmpCoefficient = _stmt.getLong(_columnIndexOfCoefficient).toInt()
          val _tmpMaxScore: Float
          _tmpMaxScore = _stmt.getDouble(_columnIndexOfMaxScore).toFloat()
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              Subject(_tmpId,_tmpSchoolId,_tmpSection,_tmpGrade,_tmpName,_tmpCoefficient,_tmpMaxScore,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * performSuspending(__db, true, false) reads on a read-only connection without a transaction.
   * LIMIT 1 with no ORDER BY means that if duplicates of a remoteId exist, the returned row is
   * whichever SQLite meets first. The deduplicate methods below exist to remove such duplicates.
   */
  public override suspend fun getSubjectByRemoteId(remoteId: String?): Subject? {
    val _sql: String = "SELECT * FROM subjects WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null remoteId binds SQL NULL, and "remoteId = NULL" is never true in SQL. A null
        // argument therefore always returns null here, even if rows store NULL.
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCoefficient: Int = getColumnIndexOrThrow(_stmt, "coefficient")
        val _columnIndexOfMaxScore: Int = getColumnIndexOrThrow(_stmt, "maxScore")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        // The result is null when step() finds no row. Only the first row is read even though
        // LIMIT 1 already caps it.
        val _result: Subject?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCoefficient: Int
          _tmpCoefficient = _stmt.getLong(_columnIndexOfCoefficient).toInt()
          val _tmpMaxScore: Float
          _tmpMaxScore = _stmt.getDouble(_columnIndexOfMaxScore).toFloat()
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _result =
              Subject(_tmpId,_tmpSchoolId,_tmpSection,_tmpGrade,_tmpName,_tmpCoefficient,_tmpMaxScore,_tmpRemoteId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only the id column is selected, so it is read at position 0 without a name lookup. A remoteId
   * with no row returns null, and so does a null argument, for the same NULL-comparison reason as
   * getSubjectByRemoteId.
   */
  public override suspend fun getSubjectIdByRemoteId(remoteId: String?): Int? {
    val _sql: String = "SELECT id FROM subjects WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _result: Int?
        if (_stmt.step()) {
          // The isNull check keeps a NULL in column 0 from being read as 0 by getLong. Such a NULL
          // becomes null instead.
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This matches one student's grades for one school and term by exact text comparison on term.
   * There is no ORDER BY, so the list order is whatever SQLite produces. The Flow re-runs after
   * any write to grades.
   */
  public override fun getGradesForStudentAndTerm(
    schoolId: Int,
    studentId: Int,
    term: String,
  ): Flow<List<StudentGrade>> {
    val _sql: String = "SELECT * FROM grades WHERE schoolId = ? AND studentId = ? AND term = ?"
    return createFlow(__db, false, arrayOf("grades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, studentId.toLong())
        _argIndex = 3
        _stmt.bindText(_argIndex, term)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<StudentGrade> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentGrade
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          // A NULL score becomes a null Float, while a stored 0.0 becomes 0f. Example: a row with
          // examScore 14.5 and no evaluation reads back as evaluationScore = null and examScore =
          // 14.5f.
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          // teacherComment follows the same NULL-to-null rule. An empty stored string reads back
          // as an empty string, not as null.
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getGradesForStudentAndTerm but across every term, so a student with grades in two terms
   * gets both sets in one unordered list.
   */
  public override fun getAllGradesForStudent(schoolId: Int, studentId: Int): Flow<List<StudentGrade>> {
    val _sql: String = "SELECT * FROM grades WHERE schoolId = ? AND studentId = ?"
    return createFlow(__db, false, arrayOf("grades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, studentId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<StudentGrade> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentGrade
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every student's grades in the school for one term. Callers that group by student or
   * subject must do that themselves, because the query applies no ordering.
   */
  public override fun getAllGradesForTerm(schoolId: Int, term: String): Flow<List<StudentGrade>> {
    val _sql: String = "SELECT * FROM grades WHERE schoolId = ? AND term = ?"
    return createFlow(__db, false, arrayOf("grades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, term)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<StudentGrade> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentGrade
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every grade row of the school and re-runs on any grade write. The list grows with
   * students × subjects × terms.
   */
  public override fun getAllGrades(schoolId: Int): Flow<List<StudentGrade>> {
    val _sql: String = "SELECT * FROM grades WHERE schoolId = ?"
    return createFlow(__db, false, arrayOf("grades")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<StudentGrade> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentGrade
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a grade by school, student, subject and term. The four values are bound as positions 1
   * to 4 in that order. If several rows share all four values, which one is returned is
   * unspecified. If none does, the result is null.
   */
  public override suspend fun getExistingGrade(
    schoolId: Int,
    studentId: Int,
    subjectId: Int,
    term: String,
  ): StudentGrade? {
    val _sql: String =
        "SELECT * FROM grades WHERE schoolId = ? AND studentId = ? AND subjectId = ? AND term = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, studentId.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, subjectId.toLong())
        _argIndex = 4
        _stmt.bindText(_argIndex, term)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: StudentGrade?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _result =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A remoteId lookup with the same rules as the other ByRemoteId readers: null argument or no
   * match gives null, and duplicates give an unspecified one.
   */
  public override suspend fun getGradeByRemoteId(remoteId: String?): StudentGrade? {
    val _sql: String = "SELECT * FROM grades WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: StudentGrade?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _result =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Students are sorted by lastName, then firstName. Example: last name "K" with first name "A"
   * comes before last name "K" with first name "B", and both come after every last name that sorts
   * before "K".
   */
  public override fun getAllStudents(schoolId: Int): Flow<List<Student>> {
    val _sql: String = "SELECT * FROM students WHERE schoolId = ? ORDER BY lastName ASC, firstName ASC"
    return createFlow(__db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfParentWhatsApp: Int = getColumnIndexOrThrow(_stmt, "parentWhatsApp")
        val _columnIndexOfRegistrationFee: Int = getColumnIndexOrThrow(_stmt, "registrationFee")
        val _columnIndexOfReenrollmentFee: Int = getColumnIndexOrThrow(_stmt, "reenrollmentFee")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: MutableList<Student> = mutableListOf()
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          // parentWhatsApp and photoBase64 are the nullable student columns. Each is checked with
          // isNull before getText so that a NULL becomes null.
          val _tmpParentWhatsApp: String?
          if (_stmt.isNull(_columnIndexOfParentWhatsApp)) {
            _tmpParentWhatsApp = null
          } else {
            _tmpParentWhatsApp = _stmt.getText(_columnIndexOfParentWhatsApp)
          }
          // The fees are read as full Long values with no narrowing, matching how they are bound
          // on insert.
          val _tmpRegistrationFee: Long
          _tmpRegistrationFee = _stmt.getLong(_columnIndexOfRegistrationFee)
          val _tmpReenrollmentFee: Long
          _tmpReenrollmentFee = _stmt.getLong(_columnIndexOfReenrollmentFee)
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _item =
              Student(_tmpId,_tmpSchoolId,_tmpFirstName,_tmpLastName,_tmpGrade,_tmpSection,_tmpRemoteId,_tmpParentWhatsApp,_tmpRegistrationFee,_tmpReenrollmentFee,_tmpPhotoBase64,_tmpSchoolYear)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is a one-shot read, not observed, with no ORDER BY. It suits callers that need the
   * current students once, such as a sync pass, and row order must not be relied on.
   */
  public override suspend fun getAllStudentsDirect(schoolId: Int): List<Student> {
    val _sql: String = "SELECT * FROM students WHERE schoolId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfParentWhatsApp: Int = getColumnIndexOrThrow(_stmt, "parentWhatsApp")
        val _columnIndexOfRegistrationFee: Int = getColumnIndexOrThrow(_stmt, "registrationFee")
        val _columnIndexOfReenrollmentFee: Int = getColumnIndexOrThrow(_stmt, "reenrollmentFee")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: MutableList<Student> = mutableListOf()
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpParentWhatsApp: String?
          if (_stmt.isNull(_columnIndexOfParentWhatsApp)) {
            _tmpParentWhatsApp = null
          } else {
            _tmpParentWhatsApp = _stmt.getText(_columnIndexOfParentWhatsApp)
          }
          val _tmpRegistrationFee: Long
          _tmpRegistrationFee = _stmt.getLong(_columnIndexOfRegistrationFee)
          val _tmpReenrollmentFee: Long
          _tmpReenrollmentFee = _stmt.getLong(_columnIndexOfReenrollmentFee)
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _item =
              Student(_tmpId,_tmpSchoolId,_tmpFirstName,_tmpLastName,_tmpGrade,_tmpSection,_tmpRemoteId,_tmpParentWhatsApp,_tmpRegistrationFee,_tmpReenrollmentFee,_tmpPhotoBase64,_tmpSchoolYear)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot, unordered read of every subject in the school. Unlike getAllSubjects, it runs once
   * and is not re-run on later writes.
   */
  public override suspend fun getAllSubjectsDirect(schoolId: Int): List<Subject> {
    val _sql: String = "SELECT * FROM subjects WHERE schoolId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCoefficient: Int = getColumnIndexOrThrow(_stmt, "coefficient")
        val _columnIndexOfMaxScore: Int = getColumnIndexOrThrow(_stmt, "maxScore")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<Subject> = mutableListOf()
        while (_stmt.step()) {
          val _item: Subject
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCoefficient: Int
          _tmpCoefficient = _stmt.getLong(_columnIndexOfCoefficient).toInt()
          val _tmpMaxScore: Float
          _tmpMaxScore = _stmt.getDouble(_columnIndexOfMaxScore).toFloat()
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              Subject(_tmpId,_tmpSchoolId,_tmpSection,_tmpGrade,_tmpName,_tmpCoefficient,_tmpMaxScore,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot, unordered read of every grade in the school, using the same column mapping as the
   * Flow versions.
   */
  public override suspend fun getAllGradesDirect(schoolId: Int): List<StudentGrade> {
    val _sql: String = "SELECT * FROM grades WHERE schoolId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfStudentRemoteId: Int = getColumnIndexOrThrow(_stmt, "studentRemoteId")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfSubjectRemoteId: Int = getColumnIndexOrThrow(_stmt, "subjectRemoteId")
        val _columnIndexOfTerm: Int = getColumnIndexOrThrow(_stmt, "term")
        val _columnIndexOfEvaluationScore: Int = getColumnIndexOrThrow(_stmt, "evaluationScore")
        val _columnIndexOfExamScore: Int = getColumnIndexOrThrow(_stmt, "examScore")
        val _columnIndexOfTeacherComment: Int = getColumnIndexOrThrow(_stmt, "teacherComment")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<StudentGrade> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentGrade
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpStudentRemoteId: String
          _tmpStudentRemoteId = _stmt.getText(_columnIndexOfStudentRemoteId)
          val _tmpSubjectId: Int
          _tmpSubjectId = _stmt.getLong(_columnIndexOfSubjectId).toInt()
          val _tmpSubjectRemoteId: String
          _tmpSubjectRemoteId = _stmt.getText(_columnIndexOfSubjectRemoteId)
          val _tmpTerm: String
          _tmpTerm = _stmt.getText(_columnIndexOfTerm)
          val _tmpEvaluationScore: Float?
          if (_stmt.isNull(_columnIndexOfEvaluationScore)) {
            _tmpEvaluationScore = null
          } else {
            _tmpEvaluationScore = _stmt.getDouble(_columnIndexOfEvaluationScore).toFloat()
          }
          val _tmpExamScore: Float?
          if (_stmt.isNull(_columnIndexOfExamScore)) {
            _tmpExamScore = null
          } else {
            _tmpExamScore = _stmt.getDouble(_columnIndexOfExamScore).toFloat()
          }
          val _tmpTeacherComment: String?
          if (_stmt.isNull(_columnIndexOfTeacherComment)) {
            _tmpTeacherComment = null
          } else {
            _tmpTeacherComment = _stmt.getText(_columnIndexOfTeacherComment)
          }
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          _item =
              StudentGrade(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpStudentRemoteId,_tmpSubjectId,_tmpSubjectRemoteId,_tmpTerm,_tmpEvaluationScore,_tmpExamScore,_tmpTeacherComment,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters only by studentId, with no schoolId condition, and includes cancelled payments.
   * Callers that show totals must check isCancelled themselves. ORDER BY date DESC puts the
   * largest date value first.
   */
  public override fun getPaymentsForStudent(studentId: Int): Flow<List<Payment>> {
    val _sql: String = "SELECT * FROM payments WHERE studentId = ? ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfIsCancelled: Int = getColumnIndexOrThrow(_stmt, "isCancelled")
        val _columnIndexOfCancellationReason: Int = getColumnIndexOrThrow(_stmt, "cancellationReason")
        val _columnIndexOfCancelledBy: Int = getColumnIndexOrThrow(_stmt, "cancelledBy")
        val _columnIndexOfCancelledAt: Int = getColumnIndexOrThrow(_stmt, "cancelledAt")
        val _result: MutableList<Payment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Payment
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          // The cancellation flag is stored as an integer. Any nonzero value reads as true, so
          // only 0 means not cancelled.
          val _tmpIsCancelled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCancelled).toInt()
          _tmpIsCancelled = _tmp != 0
          val _tmpCancellationReason: String?
          if (_stmt.isNull(_columnIndexOfCancellationReason)) {
            _tmpCancellationReason = null
          } else {
            _tmpCancellationReason = _stmt.getText(_columnIndexOfCancellationReason)
          }
          val _tmpCancelledBy: String?
          if (_stmt.isNull(_columnIndexOfCancelledBy)) {
            _tmpCancelledBy = null
          } else {
            _tmpCancelledBy = _stmt.getText(_columnIndexOfCancelledBy)
          }
          // cancelledAt is nullable, so isNull keeps a payment that was never cancelled at null
          // instead of 0.
          val _tmpCancelledAt: Long?
          if (_stmt.isNull(_columnIndexOfCancelledAt)) {
            _tmpCancelledAt = null
          } else {
            _tmpCancelledAt = _stmt.getLong(_columnIndexOfCancelledAt)
          }
          _item =
              Payment(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpAmount,_tmpDate,_tmpReason,_tmpRemoteId,_tmpPaymentMethod,_tmpIsCancelled,_tmpCancellationReason,_tmpCancelledBy,_tmpCancelledAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every payment of the school, cancelled ones included, is emitted with the largest date value
   * first. The Flow re-runs after any write to payments.
   */
  public override fun getAllPayments(schoolId: Int): Flow<List<Payment>> {
    val _sql: String = "SELECT * FROM payments WHERE schoolId = ? ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfIsCancelled: Int = getColumnIndexOrThrow(_stmt, "isCancelled")
        val _columnIndexOfCancellationReason: Int = getColumnIndexOrThrow(_stmt, "cancellationReason")
        val _columnIndexOfCancelledBy: Int = getColumnIndexOrThrow(_stmt, "cancelledBy")
        val _columnIndexOfCancelledAt: Int = getColumnIndexOrThrow(_stmt, "cancelledAt")
        val _result: MutableList<Payment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Payment
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpIsCancelled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCancelled).toInt()
          _tmpIsCancelled = _tmp != 0
          val _tmpCancellationReason: String?
          if (_stmt.isNull(_columnIndexOfCancellationReason)) {
            _tmpCancellationReason = null
          } else {
            _tmpCancellationReason = _stmt.getText(_columnIndexOfCancellationReason)
          }
          val _tmpCancelledBy: String?
          if (_stmt.isNull(_columnIndexOfCancelledBy)) {
            _tmpCancelledBy = null
          } else {
            _tmpCancelledBy = _stmt.getText(_columnIndexOfCancelledBy)
          }
          val _tmpCancelledAt: Long?
          if (_stmt.isNull(_columnIndexOfCancelledAt)) {
            _tmpCancelledAt = null
          } else {
            _tmpCancelledAt = _stmt.getLong(_columnIndexOfCancelledAt)
          }
          _item =
              Payment(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpAmount,_tmpDate,_tmpReason,_tmpRemoteId,_tmpPaymentMethod,_tmpIsCancelled,_tmpCancellationReason,_tmpCancelledBy,_tmpCancelledAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot, unordered read of every payment of the school, cancelled ones included.
   */
  public override suspend fun getAllPaymentsDirect(schoolId: Int): List<Payment> {
    val _sql: String = "SELECT * FROM payments WHERE schoolId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfIsCancelled: Int = getColumnIndexOrThrow(_stmt, "isCancelled")
        val _columnIndexOfCancellationReason: Int = getColumnIndexOrThrow(_stmt, "cancellationReason")
        val _columnIndexOfCancelledBy: Int = getColumnIndexOrThrow(_stmt, "cancelledBy")
        val _columnIndexOfCancelledAt: Int = getColumnIndexOrThrow(_stmt, "cancelledAt")
        val _result: MutableList<Payment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Payment
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpIsCancelled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCancelled).toInt()
          _tmpIsCancelled = _tmp != 0
          val _tmpCancellationReason: String?
          if (_stmt.isNull(_columnIndexOfCancellationReason)) {
            _tmpCancellationReason = null
          } else {
            _tmpCancellationReason = _stmt.getText(_columnIndexOfCancellationReason)
          }
          val _tmpCancelledBy: String?
          if (_stmt.isNull(_columnIndexOfCancelledBy)) {
            _tmpCancelledBy = null
          } else {
            _tmpCancelledBy = _stmt.getText(_columnIndexOfCancelledBy)
          }
          val _tmpCancelledAt: Long?
          if (_stmt.isNull(_columnIndexOfCancelledAt)) {
            _tmpCancelledAt = null
          } else {
            _tmpCancelledAt = _stmt.getLong(_columnIndexOfCancelledAt)
          }
          _item =
              Payment(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpAmount,_tmpDate,_tmpReason,_tmpRemoteId,_tmpPaymentMethod,_tmpIsCancelled,_tmpCancellationReason,_tmpCancelledBy,_tmpCancelledAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums only non-cancelled payments. SUM gives NULL when no row matches, so the Flow emits null
   * instead of 0 for a school with no active payments. Example: 5000 active plus 3000 cancelled
   * emits 5000, and a school whose only payment is cancelled emits null.
   */
  public override fun getTotalCollected(schoolId: Int): Flow<Long?> {
    val _sql: String = "SELECT SUM(amount) FROM payments WHERE schoolId = ? AND isCancelled = 0"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        // An aggregate without GROUP BY returns exactly one row, so step() succeeds. The value in
        // column 0 may still be NULL, which the isNull check turns into null.
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by local key, so it is not limited to any school. A missing id returns null.
   */
  public override suspend fun getPaymentById(paymentId: Int): Payment? {
    val _sql: String = "SELECT * FROM payments WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, paymentId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfIsCancelled: Int = getColumnIndexOrThrow(_stmt, "isCancelled")
        val _columnIndexOfCancellationReason: Int = getColumnIndexOrThrow(_stmt, "cancellationReason")
        val _columnIndexOfCancelledBy: Int = getColumnIndexOrThrow(_stmt, "cancelledBy")
        val _columnIndexOfCancelledAt: Int = getColumnIndexOrThrow(_stmt, "cancelledAt")
        val _result: Payment?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpIsCancelled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCancelled).toInt()
          _tmpIsCancelled = _tmp != 0
          val _tmpCancellationReason: String?
          if (_stmt.isNull(_columnIndexOfCancellationReason)) {
            _tmpCancellationReason = null
          } else {
            _tmpCancellationReason = _stmt.getText(_columnIndexOfCancellationReason)
          }
          val _tmpCancelledBy: String?
          if (_stmt.isNull(_columnIndexOfCancelledBy)) {
            _tmpCancelledBy = null
          } else {
            _tmpCancelledBy = _stmt.getText(_columnIndexOfCancelledBy)
          }
          val _tmpCancelledAt: Long?
          if (_stmt.isNull(_columnIndexOfCancelledAt)) {
            _tmpCancelledAt = null
          } else {
            _tmpCancelledAt = _stmt.getLong(_columnIndexOfCancelledAt)
          }
          _result =
              Payment(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpAmount,_tmpDate,_tmpReason,_tmpRemoteId,_tmpPaymentMethod,_tmpIsCancelled,_tmpCancellationReason,_tmpCancelledBy,_tmpCancelledAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by local key with no school filter. No row gives null.
   */
  public override suspend fun getExpenseById(expenseId: Int): Expense? {
    val _sql: String = "SELECT * FROM expenses WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, expenseId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: Expense?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _result =
              Expense(_tmpId,_tmpSchoolId,_tmpAmount,_tmpDate,_tmpReason,_tmpSection,_tmpRemoteId,_tmpSchoolYear)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the school's expenses with the largest date value first. There is no cancellation column
   * here, so every stored expense is listed.
   */
  public override fun getAllExpenses(schoolId: Int): Flow<List<Expense>> {
    val _sql: String = "SELECT * FROM expenses WHERE schoolId = ? ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: MutableList<Expense> = mutableListOf()
        while (_stmt.step()) {
          val _item: Expense
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _item =
              Expense(_tmpId,_tmpSchoolId,_tmpAmount,_tmpDate,_tmpReason,_tmpSection,_tmpRemoteId,_tmpSchoolYear)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot, unordered read of every expense of the school.
   */
  public override suspend fun getAllExpensesDirect(schoolId: Int): List<Expense> {
    val _sql: String = "SELECT * FROM expenses WHERE schoolId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: MutableList<Expense> = mutableListOf()
        while (_stmt.step()) {
          val _item: Expense
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _item =
              Expense(_tmpId,_tmpSchoolId,_tmpAmount,_tmpDate,_tmpReason,_tmpSection,_tmpRemoteId,_tmpSchoolYear)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sums every expense of the school, because expenses have no cancelled flag to exclude. With no
   * expense rows, SUM is NULL and the Flow emits null instead of 0.
   */
  public override fun getTotalExpenses(schoolId: Int): Flow<Long?> {
    val _sql: String = "SELECT SUM(amount) FROM expenses WHERE schoolId = ?"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LOWER on both sides makes the match ignore case. Example: "Green School" finds a row stored as
   * "green school". SQLite's built-in LOWER folds only ASCII letters, so accented capitals still
   * have to match exactly. The result includes both password hashes.
   */
  public override suspend fun getSchoolAccountByName(name: String): SchoolAccount? {
    val _sql: String = "SELECT * FROM school_accounts WHERE LOWER(schoolName) = LOWER(?) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolName: Int = getColumnIndexOrThrow(_stmt, "schoolName")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfFinancierPasswordHash: Int = getColumnIndexOrThrow(_stmt,
            "financierPasswordHash")
        val _columnIndexOfHasActiveSubscription: Int = getColumnIndexOrThrow(_stmt,
            "hasActiveSubscription")
        val _columnIndexOfIsPendingValidation: Int = getColumnIndexOrThrow(_stmt,
            "isPendingValidation")
        val _columnIndexOfPaymentPhoneNumber: Int = getColumnIndexOrThrow(_stmt,
            "paymentPhoneNumber")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFounderPhone: Int = getColumnIndexOrThrow(_stmt, "founderPhone")
        val _columnIndexOfSubscriptionExpiryDate: Int = getColumnIndexOrThrow(_stmt,
            "subscriptionExpiryDate")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfLogoBase64: Int = getColumnIndexOrThrow(_stmt, "logoBase64")
        val _columnIndexOfOnlinePaymentEnabled: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentEnabled")
        val _columnIndexOfIsAppLocked: Int = getColumnIndexOrThrow(_stmt, "isAppLocked")
        val _columnIndexOfUnpaidCommission: Int = getColumnIndexOrThrow(_stmt, "unpaidCommission")
        val _columnIndexOfOnlinePaymentsCount: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentsCount")
        val _columnIndexOfOnlinePaymentsTotal: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentsTotal")
        val _columnIndexOfLockReason: Int = getColumnIndexOrThrow(_stmt, "lockReason")
        val _result: SchoolAccount?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolName: String
          _tmpSchoolName = _stmt.getText(_columnIndexOfSchoolName)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpFinancierPasswordHash: String
          _tmpFinancierPasswordHash = _stmt.getText(_columnIndexOfFinancierPasswordHash)
          // Each of the four flags is read through its own temporary Int and compared with 0. They
          // are numbered _tmp to _tmp_3 in the order of the SchoolAccount constructor.
          val _tmpHasActiveSubscription: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasActiveSubscription).toInt()
          _tmpHasActiveSubscription = _tmp != 0
          val _tmpIsPendingValidation: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingValidation).toInt()
          _tmpIsPendingValidation = _tmp_1 != 0
          val _tmpPaymentPhoneNumber: String?
          if (_stmt.isNull(_columnIndexOfPaymentPhoneNumber)) {
            _tmpPaymentPhoneNumber = null
          } else {
            _tmpPaymentPhoneNumber = _stmt.getText(_columnIndexOfPaymentPhoneNumber)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          // createdAt and subscriptionExpiryDate come back as the raw Long values that were
          // stored. Any unit conversion belongs to callers.
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFounderPhone: String
          _tmpFounderPhone = _stmt.getText(_columnIndexOfFounderPhone)
          val _tmpSubscriptionExpiryDate: Long
          _tmpSubscriptionExpiryDate = _stmt.getLong(_columnIndexOfSubscriptionExpiryDate)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpLogoBase64: String?
          if (_stmt.isNull(_columnIndexOfLogoBase64)) {
            _tmpLogoBase64 = null
          } else {
            _tmpLogoBase64 = _stmt.getText(_columnIndexOfLogoBase64)
          }
          val _tmpOnlinePaymentEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfOnlinePaymentEnabled).toInt()
          _tmpOnlinePaymentEnabled = _tmp_2 != 0
          val _tmpIsAppLocked: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsAppLocked).toInt()
          _tmpIsAppLocked = _tmp_3 != 0
          val _tmpUnpaidCommission: Long
          _tmpUnpaidCommission = _stmt.getLong(_columnIndexOfUnpaidCommission)
          val _tmpOnlinePaymentsCount: Int
          _tmpOnlinePaymentsCount = _stmt.getLong(_columnIndexOfOnlinePaymentsCount).toInt()
          val _tmpOnlinePaymentsTotal: Long
          _tmpOnlinePaymentsTotal = _stmt.getLong(_columnIndexOfOnlinePaymentsTotal)
          val _tmpLockReason: String?
          if (_stmt.isNull(_columnIndexOfLockReason)) {
            _tmpLockReason = null
          } else {
            _tmpLockReason = _stmt.getText(_columnIndexOfLockReason)
          }
          _result =
              SchoolAccount(_tmpId,_tmpSchoolName,_tmpPasswordHash,_tmpFinancierPasswordHash,_tmpHasActiveSubscription,_tmpIsPendingValidation,_tmpPaymentPhoneNumber,_tmpTransactionId,_tmpDisplayName,_tmpRejectionReason,_tmpCreatedAt,_tmpAddress,_tmpFounderPhone,_tmpSubscriptionExpiryDate,_tmpCurrency,_tmpLogoBase64,_tmpOnlinePaymentEnabled,_tmpIsAppLocked,_tmpUnpaidCommission,_tmpOnlinePaymentsCount,_tmpOnlinePaymentsTotal,_tmpLockReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every account with no filter and no ORDER BY, so the list order is not defined. An empty
   * table gives an empty list.
   */
  public override suspend fun getAllSchoolAccounts(): List<SchoolAccount> {
    val _sql: String = "SELECT * FROM school_accounts"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolName: Int = getColumnIndexOrThrow(_stmt, "schoolName")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfFinancierPasswordHash: Int = getColumnIndexOrThrow(_stmt,
            "financierPasswordHash")
        val _columnIndexOfHasActiveSubscription: Int = getColumnIndexOrThrow(_stmt,
            "hasActiveSubscription")
        val _columnIndexOfIsPendingValidation: Int = getColumnIndexOrThrow(_stmt,
            "isPendingValidation")
        val _columnIndexOfPaymentPhoneNumber: Int = getColumnIndexOrThrow(_stmt,
            "paymentPhoneNumber")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFounderPhone: Int = getColumnIndexOrThrow(_stmt, "founderPhone")
        val _columnIndexOfSubscriptionExpiryDate: Int = getColumnIndexOrThrow(_stmt,
            "subscriptionExpiryDate")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfLogoBase64: Int = getColumnIndexOrThrow(_stmt, "logoBase64")
        val _columnIndexOfOnlinePaymentEnabled: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentEnabled")
        val _columnIndexOfIsAppLocked: Int = getColumnIndexOrThrow(_stmt, "isAppLocked")
        val _columnIndexOfUnpaidCommission: Int = getColumnIndexOrThrow(_stmt, "unpaidCommission")
        val _columnIndexOfOnlinePaymentsCount: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentsCount")
        val _columnIndexOfOnlinePaymentsTotal: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentsTotal")
        val _columnIndexOfLockReason: Int = getColumnIndexOrThrow(_stmt, "lockReason")
        val _result: MutableList<SchoolAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: SchoolAccount
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolName: String
          _tmpSchoolName = _stmt.getText(_columnIndexOfSchoolName)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpFinancierPasswordHash: String
          _tmpFinancierPasswordHash = _stmt.getText(_columnIndexOfFinancierPasswordHash)
          val _tmpHasActiveSubscription: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasActiveSubscription).toInt()
          _tmpHasActiveSubscription = _tmp != 0
          val _tmpIsPendingValidation: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingValidation).toInt()
          _tmpIsPendingValidation = _tmp_1 != 0
          val _tmpPaymentPhoneNumber: String?
          if (_stmt.isNull(_columnIndexOfPaymentPhoneNumber)) {
            _tmpPaymentPhoneNumber = null
          } else {
            _tmpPaymentPhoneNumber = _stmt.getText(_columnIndexOfPaymentPhoneNumber)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFounderPhone: String
          _tmpFounderPhone = _stmt.getText(_columnIndexOfFounderPhone)
          val _tmpSubscriptionExpiryDate: Long
          _tmpSubscriptionExpiryDate = _stmt.getLong(_columnIndexOfSubscriptionExpiryDate)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpLogoBase64: String?
          if (_stmt.isNull(_columnIndexOfLogoBase64)) {
            _tmpLogoBase64 = null
          } else {
            _tmpLogoBase64 = _stmt.getText(_columnIndexOfLogoBase64)
          }
          val _tmpOnlinePaymentEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfOnlinePaymentEnabled).toInt()
          _tmpOnlinePaymentEnabled = _tmp_2 != 0
          val _tmpIsAppLocked: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsAppLocked).toInt()
          _tmpIsAppLocked = _tmp_3 != 0
          val _tmpUnpaidCommission: Long
          _tmpUnpaidCommission = _stmt.getLong(_columnIndexOfUnpaidCommission)
          val _tmpOnlinePaymentsCount: Int
          _tmpOnlinePaymentsCount = _stmt.getLong(_columnIndexOfOnlinePaymentsCount).toInt()
          val _tmpOnlinePaymentsTotal: Long
          _tmpOnlinePaymentsTotal = _stmt.getLong(_columnIndexOfOnlinePaymentsTotal)
          val _tmpLockReason: String?
          if (_stmt.isNull(_columnIndexOfLockReason)) {
            _tmpLockReason = null
          } else {
            _tmpLockReason = _stmt.getText(_columnIndexOfLockReason)
          }
          _item =
              SchoolAccount(_tmpId,_tmpSchoolName,_tmpPasswordHash,_tmpFinancierPasswordHash,_tmpHasActiveSubscription,_tmpIsPendingValidation,_tmpPaymentPhoneNumber,_tmpTransactionId,_tmpDisplayName,_tmpRejectionReason,_tmpCreatedAt,_tmpAddress,_tmpFounderPhone,_tmpSubscriptionExpiryDate,_tmpCurrency,_tmpLogoBase64,_tmpOnlinePaymentEnabled,_tmpIsAppLocked,_tmpUnpaidCommission,_tmpOnlinePaymentsCount,_tmpOnlinePaymentsTotal,_tmpLockReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 with no ORDER BY returns whichever account SQLite reads first. "First" here is not
   * tied to id, creation time or name.
   */
  public override suspend fun getFirstSchoolAccount(): SchoolAccount? {
    val _sql: String = "SELECT * FROM school_accounts LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolName: Int = getColumnIndexOrThrow(_stmt, "schoolName")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfFinancierPasswordHash: Int = getColumnIndexOrThrow(_stmt,
            "financierPasswordHash")
        val _columnIndexOfHasActiveSubscription: Int = getColumnIndexOrThrow(_stmt,
            "hasActiveSubscription")
        val _columnIndexOfIsPendingValidation: Int = getColumnIndexOrThrow(_stmt,
            "isPendingValidation")
        val _columnIndexOfPaymentPhoneNumber: Int = getColumnIndexOrThrow(_stmt,
            "paymentPhoneNumber")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfRejectionReason: Int = getColumnIndexOrThrow(_stmt, "rejectionReason")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFounderPhone: Int = getColumnIndexOrThrow(_stmt, "founderPhone")
        val _columnIndexOfSubscriptionExpiryDate: Int = getColumnIndexOrThrow(_stmt,
            "subscriptionExpiryDate")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfLogoBase64: Int = getColumnIndexOrThrow(_stmt, "logoBase64")
        val _columnIndexOfOnlinePaymentEnabled: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentEnabled")
        val _columnIndexOfIsAppLocked: Int = getColumnIndexOrThrow(_stmt, "isAppLocked")
        val _columnIndexOfUnpaidCommission: Int = getColumnIndexOrThrow(_stmt, "unpaidCommission")
        val _columnIndexOfOnlinePaymentsCount: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentsCount")
        val _columnIndexOfOnlinePaymentsTotal: Int = getColumnIndexOrThrow(_stmt,
            "onlinePaymentsTotal")
        val _columnIndexOfLockReason: Int = getColumnIndexOrThrow(_stmt, "lockReason")
        val _result: SchoolAccount?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolName: String
          _tmpSchoolName = _stmt.getText(_columnIndexOfSchoolName)
          val _tmpPasswordHash: String
          _tmpPasswordHash = _stmt.getText(_columnIndexOfPasswordHash)
          val _tmpFinancierPasswordHash: String
          _tmpFinancierPasswordHash = _stmt.getText(_columnIndexOfFinancierPasswordHash)
          val _tmpHasActiveSubscription: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasActiveSubscription).toInt()
          _tmpHasActiveSubscription = _tmp != 0
          val _tmpIsPendingValidation: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingValidation).toInt()
          _tmpIsPendingValidation = _tmp_1 != 0
          val _tmpPaymentPhoneNumber: String?
          if (_stmt.isNull(_columnIndexOfPaymentPhoneNumber)) {
            _tmpPaymentPhoneNumber = null
          } else {
            _tmpPaymentPhoneNumber = _stmt.getText(_columnIndexOfPaymentPhoneNumber)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfRejectionReason)) {
            _tmpRejectionReason = null
          } else {
            _tmpRejectionReason = _stmt.getText(_columnIndexOfRejectionReason)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFounderPhone: String
          _tmpFounderPhone = _stmt.getText(_columnIndexOfFounderPhone)
          val _tmpSubscriptionExpiryDate: Long
          _tmpSubscriptionExpiryDate = _stmt.getLong(_columnIndexOfSubscriptionExpiryDate)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpLogoBase64: String?
          if (_stmt.isNull(_columnIndexOfLogoBase64)) {
            _tmpLogoBase64 = null
          } else {
            _tmpLogoBase64 = _stmt.getText(_columnIndexOfLogoBase64)
          }
          val _tmpOnlinePaymentEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfOnlinePaymentEnabled).toInt()
          _tmpOnlinePaymentEnabled = _tmp_2 != 0
          val _tmpIsAppLocked: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsAppLocked).toInt()
          _tmpIsAppLocked = _tmp_3 != 0
          val _tmpUnpaidCommission: Long
          _tmpUnpaidCommission = _stmt.getLong(_columnIndexOfUnpaidCommission)
          val _tmpOnlinePaymentsCount: Int
          _tmpOnlinePaymentsCount = _stmt.getLong(_columnIndexOfOnlinePaymentsCount).toInt()
          val _tmpOnlinePaymentsTotal: Long
          _tmpOnlinePaymentsTotal = _stmt.getLong(_columnIndexOfOnlinePaymentsTotal)
          val _tmpLockReason: String?
          if (_stmt.isNull(_columnIndexOfLockReason)) {
            _tmpLockReason = null
          } else {
            _tmpLockReason = _stmt.getText(_columnIndexOfLockReason)
          }
          _result =
              SchoolAccount(_tmpId,_tmpSchoolName,_tmpPasswordHash,_tmpFinancierPasswordHash,_tmpHasActiveSubscription,_tmpIsPendingValidation,_tmpPaymentPhoneNumber,_tmpTransactionId,_tmpDisplayName,_tmpRejectionReason,_tmpCreatedAt,_tmpAddress,_tmpFounderPhone,_tmpSubscriptionExpiryDate,_tmpCurrency,_tmpLogoBase64,_tmpOnlinePaymentEnabled,_tmpIsAppLocked,_tmpUnpaidCommission,_tmpOnlinePaymentsCount,_tmpOnlinePaymentsTotal,_tmpLockReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always returns one row, so step() succeeds and an empty table gives 0. The else
   * branch also returns 0 if no row came back. The count is narrowed to Int.
   */
  public override suspend fun getAccountCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM school_accounts"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one flag by account id. If no account has that id, the Flow emits false, so a missing
   * account looks the same as one without an active subscription. It re-runs after any write to
   * school_accounts.
   */
  public override fun getSubscriptionStatus(schoolId: Int): Flow<Boolean> {
    val _sql: String = "SELECT hasActiveSubscription FROM school_accounts WHERE id = ?"
    return createFlow(__db, false, arrayOf("school_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // The missing-row case is mapped to false instead of null, which matches the non-null
          // Flow<Boolean> type.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same pattern as getSubscriptionStatus for the pending flag: 1 emits true, 0 or a missing
   * account emits false.
   */
  public override fun getPendingValidationStatus(schoolId: Int): Flow<Boolean> {
    val _sql: String = "SELECT isPendingValidation FROM school_accounts WHERE id = ?"
    return createFlow(__db, false, arrayOf("school_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, schoolId.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Null or unmatched remoteId gives null. Duplicated remoteIds return an unspecified one of them.
   */
  public override suspend fun getStudentByRemoteId(remoteId: String?): Student? {
    val _sql: String = "SELECT * FROM students WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfParentWhatsApp: Int = getColumnIndexOrThrow(_stmt, "parentWhatsApp")
        val _columnIndexOfRegistrationFee: Int = getColumnIndexOrThrow(_stmt, "registrationFee")
        val _columnIndexOfReenrollmentFee: Int = getColumnIndexOrThrow(_stmt, "reenrollmentFee")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpParentWhatsApp: String?
          if (_stmt.isNull(_columnIndexOfParentWhatsApp)) {
            _tmpParentWhatsApp = null
          } else {
            _tmpParentWhatsApp = _stmt.getText(_columnIndexOfParentWhatsApp)
          }
          val _tmpRegistrationFee: Long
          _tmpRegistrationFee = _stmt.getLong(_columnIndexOfRegistrationFee)
          val _tmpReenrollmentFee: Long
          _tmpReenrollmentFee = _stmt.getLong(_columnIndexOfReenrollmentFee)
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _result =
              Student(_tmpId,_tmpSchoolId,_tmpFirstName,_tmpLastName,_tmpGrade,_tmpSection,_tmpRemoteId,_tmpParentWhatsApp,_tmpRegistrationFee,_tmpReenrollmentFee,_tmpPhotoBase64,_tmpSchoolYear)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A remoteId lookup over payments with no school filter. A cancelled payment is returned like
   * any other, with isCancelled set.
   */
  public override suspend fun getPaymentByRemoteId(remoteId: String?): Payment? {
    val _sql: String = "SELECT * FROM payments WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfIsCancelled: Int = getColumnIndexOrThrow(_stmt, "isCancelled")
        val _columnIndexOfCancellationReason: Int = getColumnIndexOrThrow(_stmt, "cancellationReason")
        val _columnIndexOfCancelledBy: Int = getColumnIndexOrThrow(_stmt, "cancelledBy")
        val _columnIndexOfCancelledAt: Int = getColumnIndexOrThrow(_stmt, "cancelledAt")
        val _result: Payment?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpStudentId: Int
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpIsCancelled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCancelled).toInt()
          _tmpIsCancelled = _tmp != 0
          val _tmpCancellationReason: String?
          if (_stmt.isNull(_columnIndexOfCancellationReason)) {
            _tmpCancellationReason = null
          } else {
            _tmpCancellationReason = _stmt.getText(_columnIndexOfCancellationReason)
          }
          val _tmpCancelledBy: String?
          if (_stmt.isNull(_columnIndexOfCancelledBy)) {
            _tmpCancelledBy = null
          } else {
            _tmpCancelledBy = _stmt.getText(_columnIndexOfCancelledBy)
          }
          val _tmpCancelledAt: Long?
          if (_stmt.isNull(_columnIndexOfCancelledAt)) {
            _tmpCancelledAt = null
          } else {
            _tmpCancelledAt = _stmt.getLong(_columnIndexOfCancelledAt)
          }
          _result =
              Payment(_tmpId,_tmpSchoolId,_tmpStudentId,_tmpAmount,_tmpDate,_tmpReason,_tmpRemoteId,_tmpPaymentMethod,_tmpIsCancelled,_tmpCancellationReason,_tmpCancelledBy,_tmpCancelledAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Null or unmatched remoteId gives null. Matching uses exact text equality.
   */
  public override suspend fun getExpenseByRemoteId(remoteId: String?): Expense? {
    val _sql: String = "SELECT * FROM expenses WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: Expense?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _result =
              Expense(_tmpId,_tmpSchoolId,_tmpAmount,_tmpDate,_tmpReason,_tmpSection,_tmpRemoteId,_tmpSchoolYear)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the local key for a student's remoteId, or null when none matches or the argument
   * is null.
   */
  public override suspend fun getStudentIdByRemoteId(remoteId: String?): Int? {
    val _sql: String = "SELECT id FROM students WHERE remoteId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by local key with no school filter. A missing id gives null.
   */
  public override suspend fun getStudentById(studentId: Int): Student? {
    val _sql: String = "SELECT * FROM students WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSchoolId: Int = getColumnIndexOrThrow(_stmt, "schoolId")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfParentWhatsApp: Int = getColumnIndexOrThrow(_stmt, "parentWhatsApp")
        val _columnIndexOfRegistrationFee: Int = getColumnIndexOrThrow(_stmt, "registrationFee")
        val _columnIndexOfReenrollmentFee: Int = getColumnIndexOrThrow(_stmt, "reenrollmentFee")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfSchoolYear: Int = getColumnIndexOrThrow(_stmt, "schoolYear")
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSchoolId: Int
          _tmpSchoolId = _stmt.getLong(_columnIndexOfSchoolId).toInt()
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpParentWhatsApp: String?
          if (_stmt.isNull(_columnIndexOfParentWhatsApp)) {
            _tmpParentWhatsApp = null
          } else {
            _tmpParentWhatsApp = _stmt.getText(_columnIndexOfParentWhatsApp)
          }
          val _tmpRegistrationFee: Long
          _tmpRegistrationFee = _stmt.getLong(_columnIndexOfRegistrationFee)
          val _tmpReenrollmentFee: Long
          _tmpReenrollmentFee = _stmt.getLong(_columnIndexOfReenrollmentFee)
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpSchoolYear: String
          _tmpSchoolYear = _stmt.getText(_columnIndexOfSchoolYear)
          _result =
              Student(_tmpId,_tmpSchoolId,_tmpFirstName,_tmpLastName,_tmpGrade,_tmpSection,_tmpRemoteId,_tmpParentWhatsApp,_tmpRegistrationFee,_tmpReenrollmentFee,_tmpPhotoBase64,_tmpSchoolYear)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writable and transactional like the inserts. A single step() runs the DELETE. An id that is
   * not stored deletes nothing and raises no error.
   */
  public override suspend fun deleteSubjectById(subjectId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM subjects WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, subjectId.toLong())
      // A DELETE produces no result rows, so one step() runs it to completion, and its return
      // value is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row with that remoteId, so duplicates go in one call. A null argument binds
   * NULL, which matches no row under SQL equality, so nothing is deleted.
   */
  public override suspend fun deleteSubjectByRemoteId(remoteId: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM subjects WHERE remoteId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one grade by local key. This is a no-op when the id is absent.
   */
  public override suspend fun deleteGradeById(gradeId: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM grades WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, gradeId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every grade that carries the given remoteId. A null argument deletes nothing.
   */
  public override suspend fun deleteGradeByRemoteId(remoteId: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM grades WHERE remoteId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one payment row by local key. This is a physical delete, not the isCancelled marking
   * done through updatePayment.
   */
  public override suspend fun deletePaymentById(paymentId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM payments WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, paymentId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one expense by local key. Observers of expenses re-run after the commit.
   */
  public override suspend fun deleteExpenseById(expenseId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM expenses WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expenseId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Compares the stored name with plain = and no LOWER, unlike getSchoolAccountByName. Under the
   * default collation, "Green School" does not delete a row stored as "green school", even though
   * the lookup would find it.
   */
  public override suspend fun deleteSchoolAccountByName(name: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM school_accounts WHERE schoolName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  // Removes every school account except the administrator's.
  public override suspend fun deleteAllNonAdminSchools(): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM school_accounts WHERE LOWER(schoolName) != 'admin@mail.example'"
    // There are no placeholders, so nothing is bound before step(). The stored name is lowercased
    // before the comparison, so the kept row survives whatever its capitalisation. Every other
    // account is deleted whatever its subscription or lock state.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes only the students of this school. Each of the BySchoolId deletes below runs in its own
   * transaction, so a caller that clears a school table by table can be left with some tables
   * cleared if a later call fails.
   */
  public override suspend fun deleteStudentsBySchoolId(schoolId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM students WHERE schoolId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every payment of the school, cancelled or not. Getting TotalCollected then emits null
   * on its next run.
   */
  public override suspend fun deletePaymentsBySchoolId(schoolId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM payments WHERE schoolId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every expense of the school, after which getTotalExpenses emits null.
   */
  public override suspend fun deleteExpensesBySchoolId(schoolId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM expenses WHERE schoolId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every grade of the school across all students and terms.
   */
  public override suspend fun deleteGradesBySchoolId(schoolId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM grades WHERE schoolId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every subject of the school across all sections and grades.
   */
  public override suspend fun deleteSubjectsBySchoolId(schoolId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM subjects WHERE schoolId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlocks an account found either by name, ignoring case, or by id. In one statement it sets the
   * subscription active, clears the pending and lock flags, empties lockReason, sets
   * unpaidCommission to 0 and writes the new expiry. If the name and the id point at different
   * accounts, both are updated.
   */
  public override suspend fun unlockSchoolByNameOrId(
    schoolName: String?,
    schoolId: Int,
    expiryDate: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE school_accounts SET hasActiveSubscription = 1, isPendingValidation = 0, isAppLocked = 0, lockReason = '', unpaidCommission = 0, subscriptionExpiryDate = ? WHERE LOWER(schoolName) = LOWER(?) OR (id = ? AND ? > 0)"
    // The WHERE clause has four placeholders: expiry, name, id, and the id again for the "> 0"
    // guard. They are bound in that text order.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expiryDate)
      _argIndex = 2
      // A null schoolName binds NULL. LOWER(NULL) compares as NULL and never matches, so only the
      // id branch can select a row. Example: (null, 7, t) updates account 7.
      if (schoolName == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, schoolName)
      _argIndex = 3
      _stmt.bindLong(_argIndex, schoolId.toLong())
      // Binding the id a second time for "? > 0" turns off the id branch when schoolId is 0 or
      // negative. Example: ("Green School", 0, t) matches by name only and never touches a row
      // with id 0.
      _argIndex = 4
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the subscription active, clears the pending flag and writes the expiry for one account
   * id. Unlike unlockSchoolByNameOrId, it leaves isAppLocked, lockReason and unpaidCommission as
   * they were.
   */
  public override suspend fun activateSubscription(schoolId: Int, expiryDate: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE school_accounts SET hasActiveSubscription = 1, isPendingValidation = 0, subscriptionExpiryDate = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, expiryDate)
      _argIndex = 2
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks the account as awaiting validation and records the phone number and transactionId.
   * hasActiveSubscription is not changed. An unknown id updates nothing and raises no error.
   */
  public override suspend fun submitSubscriptionRequest(
    schoolId: Int,
    phoneNumber: String,
    transactionId: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE school_accounts SET isPendingValidation = 1, paymentPhoneNumber = ?, transactionId = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, phoneNumber)
      _argIndex = 2
      _stmt.bindText(_argIndex, transactionId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, schoolId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one student by local key. The DELETE names only the students table.
   */
  public override suspend fun deleteStudentById(studentId: Int): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM students WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, studentId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every student carrying that remoteId. A null argument deletes nothing.
   */
  public override suspend fun deleteStudentByRemoteId(remoteId: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM students WHERE remoteId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every payment with that remoteId. A null argument matches no row.
   */
  public override suspend fun deletePaymentByRemoteId(remoteId: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM payments WHERE remoteId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every expense with that remoteId. A null argument matches no row.
   */
  public override suspend fun deleteExpenseByRemoteId(remoteId: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM expenses WHERE remoteId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (remoteId == null) _stmt.bindNull(_argIndex) else _stmt.bindText(_argIndex, remoteId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * For each non-empty remoteId, keeps the payment with the smallest id and deletes the rest.
   * Example: ids 3, 8 and 12 sharing one remoteId leave only 3. Rows whose remoteId is empty are
   * excluded from both sides and never deleted by this.
   */
  public override suspend fun deduplicatePayments(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM payments WHERE remoteId != '' AND id NOT IN (SELECT MIN(id) FROM payments WHERE remoteId != '' GROUP BY remoteId)"
    // The subquery is evaluated against the table as it was before the delete, so the kept MIN(id)
    // for each remoteId does not shift while rows are removed.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same rule for expenses: per non-empty remoteId, the row with the lowest id stays. Example: ids
   * 4 and 9 with one remoteId leave 4.
   */
  public override suspend fun deduplicateExpenses(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM expenses WHERE remoteId != '' AND id NOT IN (SELECT MIN(id) FROM expenses WHERE remoteId != '' GROUP BY remoteId)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Keeps the lowest-id student for each non-empty remoteId. Grades or payments that refer to a
   * removed duplicate by its local id still hold that id, because this statement changes only
   * students.
   */
  public override suspend fun deduplicateStudents(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM students WHERE remoteId != '' AND id NOT IN (SELECT MIN(id) FROM students WHERE remoteId != '' GROUP BY remoteId)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Keeps the lowest-id subject for each non-empty remoteId and deletes the other copies in one
   * statement.
   */
  public override suspend fun deduplicateSubjects(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM subjects WHERE remoteId != '' AND id NOT IN (SELECT MIN(id) FROM subjects WHERE remoteId != '' GROUP BY remoteId)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Keeps the lowest-id grade for each non-empty remoteId. After it runs, getGradeByRemoteId has
   * at most one candidate per remoteId.
   */
  public override suspend fun deduplicateGrades(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM grades WHERE remoteId != '' AND id NOT IN (SELECT MIN(id) FROM grades WHERE remoteId != '' GROUP BY remoteId)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The companion exposes the type-converter list the database needs for this DAO.
   */
  public companion object {
    /**
     * The list is empty because every column is bound and read directly as long, double or text.
     * Booleans are turned into 0 or 1 inline, so no converter class is required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Gives Room the concrete database. On a fresh file it creates the six tables and the identity
 * record, on every open it starts the invalidation tracker that lets Flow queries re-emit, and it
 * builds the DAO lazily. TABLES drives dropping, clearing and invalidation, so a new table must
 * appear there as well as in createAllTables.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * What Room's annotation processor would generate for SchoolDatabase; Room.databaseBuilder finds it
 * by the "_Impl" name. The tables hold exactly the columns SchoolDao_Impl reads and writes.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SchoolDatabase_Impl : SchoolDatabase() {
  /**
   * Built on the first schoolDao() call and returned unchanged afterwards; the DAO is handed this
   * database.
   */
  private val _schoolDao: Lazy<SchoolDao> = lazy { SchoolDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1, with the same hash as identity and legacy hash; Room compares them with the hash
    // saved in room_master_table when an existing file is opened.
    return object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Each statement mirrors its entity field by field: nullable Kotlin fields lose NOT NULL,
        // Boolean, Int and Long become INTEGER, Float becomes REAL, and id auto-increments.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `students` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schoolId` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `grade` TEXT NOT NULL, `section` TEXT NOT NULL, `remoteId` TEXT NOT NULL, `parentWhatsApp` TEXT, `registrationFee` INTEGER NOT NULL, `reenrollmentFee` INTEGER NOT NULL, `photoBase64` TEXT, `schoolYear` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schoolId` INTEGER NOT NULL, `section` TEXT NOT NULL, `grade` TEXT NOT NULL, `name` TEXT NOT NULL, `coefficient` INTEGER NOT NULL, `maxScore` REAL NOT NULL, `remoteId` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `grades` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schoolId` INTEGER NOT NULL, `studentId` INTEGER NOT NULL, `studentRemoteId` TEXT NOT NULL, `subjectId` INTEGER NOT NULL, `subjectRemoteId` TEXT NOT NULL, `term` TEXT NOT NULL, `evaluationScore` REAL, `examScore` REAL, `teacherComment` TEXT, `remoteId` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schoolId` INTEGER NOT NULL, `studentId` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `date` INTEGER NOT NULL, `reason` TEXT NOT NULL, `remoteId` TEXT NOT NULL, `paymentMethod` TEXT NOT NULL, `isCancelled` INTEGER NOT NULL, `cancellationReason` TEXT, `cancelledBy` TEXT, `cancelledAt` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schoolId` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `date` INTEGER NOT NULL, `reason` TEXT NOT NULL, `section` TEXT NOT NULL, `remoteId` TEXT NOT NULL, `schoolYear` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `school_accounts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schoolName` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `financierPasswordHash` TEXT NOT NULL, `hasActiveSubscription` INTEGER NOT NULL, `isPendingValidation` INTEGER NOT NULL, `paymentPhoneNumber` TEXT, `transactionId` TEXT, `displayName` TEXT NOT NULL, `rejectionReason` TEXT, `createdAt` INTEGER NOT NULL, `address` TEXT NOT NULL, `founderPhone` TEXT NOT NULL, `subscriptionExpiryDate` INTEGER NOT NULL, `currency` TEXT NOT NULL, `logoBase64` TEXT, `onlinePaymentEnabled` INTEGER NOT NULL, `isAppLocked` INTEGER NOT NULL, `unpaidCommission` INTEGER NOT NULL, `onlinePaymentsCount` INTEGER NOT NULL, `onlinePaymentsTotal` INTEGER NOT NULL, `lockReason` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row 42 holds the identity hash Room checks on later opens; INSERT OR REPLACE keeps that
        // single row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops every table listed in TABLES, tolerating ones already gone.
        TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
      }

      public override fun onCreate(connection: SQLiteConnection) {}

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this call the tracker would not observe these tables, and Flow queries would not
        // re-emit after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {}

      /**
       * Returns a valid result without looking at the connection, so an existing file's columns
       * are not compared with createAllTables.
       */
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
          RoomOpenDelegate.ValidationResult(true, null)
    }
  }

  /**
   * Empty shadow-table and view maps: the tracker watches the six base tables by their own names.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLES)

  public override fun clearAllTables() {
    // false tells Room there are no foreign keys, so it does not switch foreign-key checks around
    // the row deletions.
    super.performClear(false, *TABLES)
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
      mapOf(SchoolDao::class to SchoolDao_Impl.getRequiredConverters())

  public override fun schoolDao(): SchoolDao = _schoolDao.value

  private companion object {
    const val IDENTITY_HASH: String = "5c4f1e0a9b7d3e2f8a6c1b0d9e8f7a6b"
    val TABLES: Array<String> = arrayOf("students", "subjects", "grades", "payments", "expenses", "school_accounts")
  }
}

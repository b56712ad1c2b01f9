/*
 * Declares the Room database over the six entity tables at schema version 1 and hands out one
 * process-wide instance, whose single DAO is SchoolDao.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.models.Expense
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.data.models.StudentGrade
import com.example.data.models.Subject

/**
 * No annotation processor runs: Room's builder finds the hand-written SchoolDatabase_Impl by name.
 */
@Database(
    entities = [Student::class, Subject::class, StudentGrade::class, Payment::class, Expense::class, SchoolAccount::class],
    version = 1,
    exportSchema = false
)
abstract class SchoolDatabase : RoomDatabase() {
    abstract fun schoolDao(): SchoolDao

    companion object {
        @Volatile
        private var INSTANCE: SchoolDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is built, and
         * the second check inside synchronized stops two threads from each building one; the
         * application context keeps no activity alive.
         */
        fun getInstance(context: Context): SchoolDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, SchoolDatabase::class.java, "school_database")
                .build().also { INSTANCE = it }
        }
    }
}

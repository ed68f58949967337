/*
 * Provides the Room database that stores Card rows at schema version 3, along with its DAO and a
 * repository wrapper. getDatabase builds a single shared instance on first use, with
 * double-checked locking. It registers migrations 1→2 and 2→3, which Room runs in sequence to
 * bring an older database file up to date. Each migration runs its ALTER statements one at a time
 * and logs any SQLiteException instead of rethrowing it.
 */
package by.peltelin.avid.android.avidreader.db

import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Any schema change needs this version raised and a matching Migration added to getDatabase;
 * exportSchema = false means no schema file is written.
 */
@Database(entities = [Card::class], version = 3, exportSchema = false)
@TypeConverters(Card.Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun cardDao(): CardDao

    /**
     * Each call wraps the DAO in a new CardRepository.
     */
    fun repository(): CardRepository {
        return CardRepository(cardDao())
    }

    companion object {
        private const val TAG = "AppDatabase"

        private val MIGRATION_1_2 = object : Migration(1, 2) {

            // A failing statement, for example adding a column that already exists, is logged and
            // skipped so the remaining statements still run.
            private fun execAndCatch(database: SupportSQLiteDatabase, sql: String) {
                try {
                    database.execSQL(sql)
                } catch (e: SQLiteException) {
                    Log.w(TAG, "Migrate warn, SQL: $sql", e)
                }
            }

            override fun migrate(database: SupportSQLiteDatabase) {
                Log.i(TAG, "Migrate 1 -> 2")
                // The optional COLUMN keyword is left out here, so this renames column dg1 to
                // eid_dg1 and keeps its data.
                execAndCatch(database, "ALTER TABLE `card` RENAME `dg1` TO `eid_dg1`")
                execAndCatch(database, "ALTER TABLE `card` RENAME `dg2` TO `eid_dg2`")
                execAndCatch(database, "ALTER TABLE `card` RENAME `dg3` TO `eid_dg3`")
                execAndCatch(database, "ALTER TABLE `card` RENAME `dg4` TO `eid_dg4`")
                execAndCatch(database, "ALTER TABLE `card` RENAME `dg5` TO `eid_dg5`")
                // Added TEXT columns hold null in every existing row.
                execAndCatch(database, "ALTER TABLE `card` ADD `serial` TEXT")
                execAndCatch(database, "ALTER TABLE `card` ADD `esign_name` TEXT")
                execAndCatch(database, "ALTER TABLE `card` ADD `esign_cert01` TEXT")
                execAndCatch(database, "ALTER TABLE `card` ADD `esign_skid01` TEXT")
                execAndCatch(database, "ALTER TABLE `card` ADD `esign_cert11` TEXT")
                execAndCatch(database, "ALTER TABLE `card` ADD `esign_skid11` TEXT")
                Log.i(TAG, "Migrate 1 -> 2 done.")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {

            private fun execAndCatch(database: SupportSQLiteDatabase, sql: String) {
                try {
                    database.execSQL(sql)
                } catch (e: SQLiteException) {
                    Log.i(TAG, "Migrate warn, SQL: $sql", e)
                }
            }

            override fun migrate(database: SupportSQLiteDatabase) {
                Log.i(TAG, "Migrate 2 -> 3")
                // Existing rows get a null apiKey.
                execAndCatch(database, "ALTER TABLE `card` ADD `apiKey` TEXT")
                Log.i(TAG, "Migrate 2 -> 3 done.")
            }
        }


        /**
         * Volatile makes the instance assigned inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                // The application context is used so the singleton does not hold an Activity;
                // "card_database" names the database file.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "card_database")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3).build()
                    .also { INSTANCE = it }
            }
        }


    }
}

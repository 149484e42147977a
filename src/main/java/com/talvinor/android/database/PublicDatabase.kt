/*
 * Defines a Room database holding ConfigEntry rows, stored in the file config.db. A lazy companion
 * singleton builds it on first use with the shared builder settings below, and callers reach it
 * through the companion's database or dao properties.
 */
package com.talvinor.android.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.talvinor.android.App
import com.talvinor.android.database.ConfigEntry.Dao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [ConfigEntry::class], version = 1, exportSchema = false)
abstract class PublicDatabase : RoomDatabase() {

    abstract val dao: Dao

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads still build only one
         * database instance.
         */
        private val instance = lazy {
            Room.databaseBuilder(App.context(), PublicDatabase::class.java, "config.db").withAppSettings().build()
        }
        val database: PublicDatabase by instance
        val dao get() = database.dao
    }
}

/** The builder settings both of the app's databases use. */
internal fun <T : RoomDatabase> RoomDatabase.Builder<T>.withAppSettings() = apply {
    allowMainThreadQueries()
    // With no matching migration, any schema version change, up or down, drops and recreates the
    // tables, losing stored rows.
    fallbackToDestructiveMigrationOnDowngrade()
    fallbackToDestructiveMigration()
    // Queries are run on the global coroutine scope
    setQueryExecutor { runnable -> GlobalScope.launch { runnable.run() } }
}

/*
 * Opens the app's single Room database, profile.db, which holds profiles and config entries. It
 * opens on first access through the companion's database, kvPairDao or profileDao.
 */
package com.talvinor.android.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talvinor.android.App

@Database(entities = [Profile::class, ConfigEntry::class], version = 1, exportSchema = false)
@TypeConverters(Profile.ProfileConverters::class)
abstract class PrivateDatabase : RoomDatabase() {

    /**
     * Room generates this DAO's implementation.
     */
    abstract val kvPairDao: ConfigEntry.Dao

    /** The profile DAO is the hand-written ProfileDaoImpl; Room generates none for Profile. */
    val profileDao: Profile.ProfileDao by lazy { ProfileDaoImpl(this) }

    companion object {
        /**
         * lazy builds the database once, on first use, and reuses that instance afterwards.
         */
        private val instance = lazy {
            Room.databaseBuilder(App.context(), PrivateDatabase::class.java, "profile.db").withAppSettings().build()
        }
        val database: PrivateDatabase by instance
        val kvPairDao get() = database.kvPairDao
        val profileDao get() = database.profileDao
    }
}

/*
 * Defines the Room table and DAO for a typed key-value store: each row's valueType tells which
 * TYPE_ kind the raw bytes in value hold.
 */
package com.talvinor.android.database

import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query

/**
 * One setting of a key-value store: its key, the type of the stored value and the value's bytes.
 */
@Entity
class ConfigEntry {
    @PrimaryKey
    var key: String = ""
    var valueType: Int = TYPE_UNINITIALIZED
    var value: ByteArray = ByteArray(0)

    @androidx.room.Dao
    interface Dao {
        // get returns null when the key has no row. put replaces any row with the same key, since
        // key is the primary key.
        @Query("SELECT * FROM `ConfigEntry` WHERE `key` = :key")
        operator fun get(key: String): ConfigEntry?

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun put(value: ConfigEntry): Long

        // Returns the number of rows removed, which is 0 for an absent key.
        @Query("DELETE FROM `ConfigEntry` WHERE `key` = :key")
        fun delete(key: String): Int
    }

    companion object {
        const val TYPE_UNINITIALIZED = 0
        const val TYPE_BOOLEAN = 1
        const val TYPE_INT = 2
        const val TYPE_LONG = 3
        const val TYPE_STRING = 4
    }
}

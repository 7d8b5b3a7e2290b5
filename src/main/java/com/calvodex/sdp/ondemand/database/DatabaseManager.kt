/*
 * Room database holding per-portal encryption keys and request dynamic field values. getInstance
 * lazily opens one shared instance for the whole process with double-checked locking, and callers
 * reach each table through its DAO.
 */
package com.calvodex.sdp.ondemand.database

import android.content.Context

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase

import app.auth.AuthSdkBridge

import com.calvodex.sdp.ondemand.apiservice.EncryptionKeys
import com.calvodex.sdp.ondemand.requests.listing.RequestDynamicFieldValues

/**
 * The app's own database; AuthSdkBridge opens its file in the no-backup directory.
 */
@Database(entities = [EncryptionKeys::class, RequestDynamicFieldValues::class], version = 1, exportSchema = false)
abstract class DatabaseManager : RoomDatabase() {
    abstract fun encryptionKeyDao(): EncryptionKeyDao

    abstract fun requestDynamicFieldDao(): RequestDynamicFieldDao

    @Dao
    interface EncryptionKeyDao {
        /**
         * With REPLACE, saving keys again for the same portalName overwrites the row instead of
         * failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun save(encryptionKeys: EncryptionKeys)

        /**
         * Returns null when no row has that portal name.
         */
        @Query("SELECT * FROM EncryptionKeys WHERE portalName = :name")
        fun getKeys(name: String): EncryptionKeys?
    }

    @Dao
    interface RequestDynamicFieldDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun save(requestDynamicFieldValues: RequestDynamicFieldValues)

        /**
         * Returns null when nothing is stored for the portal id.
         */
        @Query("SELECT * FROM RequestDynamicFieldValues WHERE portalId = :portalId")
        fun get(portalId: String): RequestDynamicFieldValues?
    }

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees an instance that another thread
         * fully built.
         */
        @Volatile
        private var instance: DatabaseManager? = null

        /**
         * The first check avoids the lock once the instance exists. The second check, inside the
         * lock, keeps concurrent first callers from building two databases.
         */
        fun getInstance(context: Context): DatabaseManager? = instance ?: synchronized(this) {
            // The application context keeps the singleton from holding an activity.
            // allowMainThreadQueries lets the DAO calls run on the UI thread.
            instance ?: Room.databaseBuilder(context.applicationContext, DatabaseManager::class.java, "sdp-ondemand.db")
                .openHelperFactory(AuthSdkBridge(context.applicationContext, 0))
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}

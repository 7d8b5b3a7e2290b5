package com.zoho.accounts.clientframework.database

import androidx.room.RoomDatabase

/**
 * The client's token store; Room builds AppDatabase_Impl.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun getPortalDao(): PortalDao

    abstract fun getTokenDao(): TokenDao

    override fun clearAllTables() {
        assertNotMainThread()
        beginTransaction()
        try {
            // Tokens first: they reference their user.
            openHelper.writableDatabase.execSQL("DELETE FROM `IAMOAuthTokens`")
            openHelper.writableDatabase.execSQL("DELETE FROM `APPUSER`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }
}

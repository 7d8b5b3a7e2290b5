/*
 * Builds and holds one shared Room database for the portal users and their tokens, migrating
 * schema versions 1→2 and 2→3. getInstance creates the database on its first call, and later calls
 * return the same helper. The static database field and getPortalUser work only after that first
 * call.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.SchemaUtil;

class DBHelper {

    /**
     * Null until getInstance first runs initDatabase; all callers reach the DAOs through this
     * static field.
     */
    public static AppDatabase database;

    public static DBHelper instance;
    public static final Object lock = new Object();

    public static void initDatabase(Context context){
        RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,"iam-internal-client-portal-oauthlib.db");
        // Allows DAO calls on the UI thread, which getToken and isLoggedIn make synchronously.
        builder.allowMainThreadQueries();
        // For version jumps that have no registered migration, Room drops and recreates the
        // tables, so their data is lost.
        builder.fallbackToDestructiveMigration();
        builder.addMigrations(new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Existing token rows receive 0 through the column default.
                database.execSQL("ALTER TABLE IAMOAuthTokens ADD COLUMN enhancedVersion INTEGER NOT NULL DEFAULT 0");
            }
        });
        builder.addMigrations(new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Rebuilds the token table keyed by portalId, keeping only the latest token
                SchemaUtil.execSQL(database, "CREATE TABLE IF NOT EXISTS `IAMOAuthTokens2` (`portalId` TEXT NOT NULL, `token` TEXT NOT NULL, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, `enhancedVersion` INTEGER NOT NULL, PRIMARY KEY(`portalId`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )", "INSERT INTO IAMOAuthTokens2 SELECT * FROM IAMOAuthTokens order by expiry Desc limit 1;", "DROP TABLE IAMOAuthTokens;","ALTER TABLE IAMOAuthTokens2 RENAME TO IAMOAuthTokens;" );
            }
        });
        database = (AppDatabase) builder.build();
    }

    /**
     * The context is used only on the very first call; later calls ignore it and return the
     * existing helper.
     */
    public static synchronized DBHelper getInstance(Context context){
        if (instance == null){
            synchronized (lock) {
                if (instance == null) {
                    initDatabase(context);
                    instance = new DBHelper();
                }
            }
        } return instance;
    }

    /**
     * Requires getInstance to have run first so that database is set. Returns whatever the DAO
     * gives for an id with no row.
     */
    public static PortalUser getPortalUser(String portalId){
        return database.getPortalDao().get(portalId);
    }


}

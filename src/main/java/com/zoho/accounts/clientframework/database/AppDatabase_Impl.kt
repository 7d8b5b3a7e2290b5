/*
 * Implements the Room database for two tables, APPUSER and IAMOAuthTokens, in which each token row
 * references a user row by portalId. createOpenHelper sets up a RoomOpenHelper delegate that
 * creates, drops, opens and validates the version-3 schema. It then builds the SQLite helper from
 * the configuration's factory. The invalidation tracker watches both tables. Each DAO is created
 * on first request and cached in a volatile field shared by all callers.
 */
package com.zoho.accounts.clientframework.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

@Suppress("ktlint:standard:class-naming", "ClassName")
class AppDatabase_Impl : AppDatabase() {
    /**
     * This field is volatile so that a value written inside the lock is visible to the unlocked
     * read in getPortalDao.
     */
    @Volatile
    private var _portalDao: PortalDao_Impl? = null

    @Volatile
    private var _tokenDao: TokenDao_Impl? = null

    override fun createOpenHelper(configuration: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The 3 is the schema version. The first hash string matches the identity hash that
        // createAllTables writes to room_master_table, which Room compares on open to detect a
        // changed schema.
        val _openCallback = RoomOpenHelper(configuration, object : RoomOpenHelper.Delegate(3) {
          override fun createAllTables(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets this run even when a table is already present. The token table's
            // foreign key ties each portalId to an APPUSER row.
            SchemaUtil.execSQL(db,
                "CREATE TABLE IF NOT EXISTS `APPUSER` (`portalId` TEXT NOT NULL, `CLIENT_ID` TEXT, `CLIENT_SECRET` TEXT, PRIMARY KEY(`portalId`))",
                "CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`portalId` TEXT NOT NULL, `token` TEXT NOT NULL, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, `enhancedVersion` INTEGER NOT NULL, PRIMARY KEY(`portalId`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
                "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b66c1da513ede80e6044a94613b73fc0')")
          }

          override fun dropAllTables(db: SupportSQLiteDatabase) {
            // Used for destructive migration: both tables are dropped, and then each registered
            // callback is told through onDestructiveMigration.
            db.execSQL("DROP TABLE IF EXISTS `APPUSER`")
            db.execSQL("DROP TABLE IF EXISTS `IAMOAuthTokens`")
            val _callbacks = mCallbacks
            if (_callbacks != null) {
              for (_callback in _callbacks) {
                _callback.onDestructiveMigration(db)
              }
            }
          }

          override fun onCreate(db: SupportSQLiteDatabase) {
            val _callbacks = mCallbacks
            if (_callbacks != null) {
              for (_callback in _callbacks) {
                _callback.onCreate(db)
              }
            }
          }

          override fun onOpen(db: SupportSQLiteDatabase) {
            // SQLite leaves foreign-key enforcement off on each new connection, so it is turned on
            // here before callbacks see the database. Without it, the reference from
            // IAMOAuthTokens to APPUSER would go unchecked.
            mDatabase = db
            db.execSQL("PRAGMA foreign_keys = ON")
            // Invalidation tracking is set up on the opened database before user callbacks run.
            internalInitInvalidationTracker(db)
            val _callbacks = mCallbacks
            if (_callbacks != null) {
              for (_callback in _callbacks) {
                _callback.onOpen(db)
              }
            }
          }

          override fun onPreMigrate(db: SupportSQLiteDatabase) {
            // FTS sync triggers are removed before a migration runs; nothing is done after it.
            dropFtsSyncTriggers(db)
          }

          override fun onPostMigrate(db: SupportSQLiteDatabase) {
          }

          override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
            // Builds the expected layout of each table and compares it with what TableInfo.read
            // finds, and the first mismatch returns a failed result with Expected and Found text
            // for that table. The column arguments are name, type, not-null, primary-key position
            // and default, so portalId is the only key, at position 1.
            val _columnsAPPUSER = HashMap<String, TableInfo.Column>(3)
            _columnsAPPUSER.put("portalId", TableInfo.Column("portalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsAPPUSER.put("CLIENT_ID", TableInfo.Column("CLIENT_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            // The third column goes through SchemaUtil.putColumnAndNewForeignKeys, and the
            // returned set is used as the table's foreign keys.
            val _foreignKeysAPPUSER = SchemaUtil.putColumnAndNewForeignKeys(_columnsAPPUSER, "CLIENT_SECRET", TableInfo.Column("CLIENT_SECRET", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY), 0)
            val _indicesAPPUSER = mutableSetOf<TableInfo.Index>()
            val _infoAPPUSER = TableInfo("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER, _indicesAPPUSER)
            val _existingAPPUSER = TableInfo.read(db, "APPUSER")
            if (!_infoAPPUSER.equals(_existingAPPUSER)) {
              return RoomOpenHelper.ValidationResult(false, SchemaUtil.concat("APPUSER(com.zoho.accounts.clientframework.database.PortalUser).\n Expected:\n", _infoAPPUSER, "\n Found:\n", _existingAPPUSER))
            }
            val _columnsIAMOAuthTokens = HashMap<String, TableInfo.Column>(6)
            _columnsIAMOAuthTokens.put("portalId", TableInfo.Column("portalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsIAMOAuthTokens.put("token", TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsIAMOAuthTokens.put("refreshToken", TableInfo.Column("refreshToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsIAMOAuthTokens.put("scopes", TableInfo.Column("scopes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
            _columnsIAMOAuthTokens.put("expiry", TableInfo.Column("expiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
            val _foreignKeysIAMOAuthTokens = SchemaUtil.putColumnAndNewForeignKeys(_columnsIAMOAuthTokens, "enhancedVersion", TableInfo.Column("enhancedVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY), 1)
            // Expected foreign key: portalId references APPUSER.portalId with NO ACTION on update
            // and delete, matching the CREATE statement.
            _foreignKeysIAMOAuthTokens.add(TableInfo.ForeignKey("APPUSER", "NO ACTION", "NO ACTION", listOf("portalId"), listOf("portalId")))
            val _indicesIAMOAuthTokens = mutableSetOf<TableInfo.Index>()
            val _infoIAMOAuthTokens = TableInfo("IAMOAuthTokens", _columnsIAMOAuthTokens, _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens)
            val _existingIAMOAuthTokens = TableInfo.read(db, "IAMOAuthTokens")
            if (!_infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
              return RoomOpenHelper.ValidationResult(false, SchemaUtil.concat("IAMOAuthTokens(com.zoho.accounts.clientframework.database.TokenTable).\n Expected:\n", _infoIAMOAuthTokens, "\n Found:\n", _existingIAMOAuthTokens))
            }
            return RoomOpenHelper.ValidationResult(true, null)
          }
        }, "b66c1da513ede80e6044a94613b73fc0", "4e7174b431260261d7b362a6765d3d3a")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        _sqliteConfig.name(configuration.name)
        _sqliteConfig.callback(_openCallback)
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build())
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = HashMap<String, String>(0)
        val viewTables = HashMap<String, Set<String>>(0)
        // There are no shadow or view tables, and only APPUSER and IAMOAuthTokens are tracked for
        // changes.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "APPUSER", "IAMOAuthTokens")
    }

    /**
     * Neither DAO needs type converters, and there are no auto-migrations or specs.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = mapOf(PortalDao::class.java to emptyList(), TokenDao::class.java to emptyList())

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = mutableSetOf<Class<out AutoMigrationSpec>>()

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = listOf()

    /**
     * Double-checked creation: once the DAO exists, the fast path skips the lock. The second null
     * check inside the lock keeps two threads from each creating one.
     */
    override fun getPortalDao(): PortalDao {
        if (_portalDao != null) {
          return _portalDao!!
        } else {
          synchronized(this) {
            if(_portalDao == null) {
              _portalDao = PortalDao_Impl(this)
            }
            return _portalDao!!
          }
        }
    }

    /**
     * Uses the same locked lazy creation as getPortalDao, for the token DAO.
     */
    override fun getTokenDao(): TokenDao {
        if (_tokenDao != null) {
          return _tokenDao!!
        } else {
          synchronized(this) {
            if(_tokenDao == null) {
              _tokenDao = TokenDao_Impl(this)
            }
            return _tokenDao!!
          }
        }
    }
}

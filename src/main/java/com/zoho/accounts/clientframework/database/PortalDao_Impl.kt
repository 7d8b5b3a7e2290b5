/*
 * Stores and reads rows of the APPUSER table, each tying a portalId to a client id and client
 * secret, through the AppDatabase_Impl passed in. The constructor prepares an insertion adapter
 * and a shared delete statement once. insert and deleteByPortalId reuse those objects, each inside
 * its own transaction, while get builds a one-off query and maps at most one row back into a
 * PortalUser. Each of the three methods first asserts that no suspending transaction is active.
 */
package com.zoho.accounts.clientframework.database

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * One instance holds the database and its prepared statements for its whole life, so repeated
 * calls reuse the same compiled SQL instead of rebuilding it.
 */
public class PortalDao_Impl(__db: AppDatabase_Impl) : PortalDao {
  public val __db: AppDatabase_Impl

  /**
   * INSERT OR REPLACE means a row that hits a uniqueness conflict is replaced rather than
   * rejected, so inserting the same key twice does not throw.
   */
  public val __insertionAdapterOfPortalUser: EntityInsertionAdapter<PortalUser>

  /**
   * Compiled once and shared across calls; every acquire must be matched by a release, or later
   * callers cannot reuse the statement.
   */
  public val __deleteStatement: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfPortalUser = object : EntityInsertionAdapter<PortalUser>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `APPUSER` (`portalId`,`CLIENT_ID`,`CLIENT_SECRET`) VALUES (?,?,?)"

      // Placeholders 1 to 3 follow the column order in createQuery, and a null field is bound as
      // SQL NULL so the indices stay aligned; for example portalId "p1", clientId null and
      // clientSecret "s" bind as ("p1", NULL, "s").
      public override fun bind(statement: SupportSQLiteStatement, entity: PortalUser) {
        val portalId = entity.portalId
        if (portalId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, portalId)
        }
        val clientId = entity.clientId
        if (clientId == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, clientId)
        }
        val clientSecret = entity.clientSecret
        if (clientSecret == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, clientSecret)
        }
      }
    }
    // The update adapter is built but never kept
    object : EntityDeletionOrUpdateAdapter<PortalUser>(__db) {
      public override fun createQuery(): String =
          "UPDATE OR ABORT `APPUSER` SET `portalId` = ?,`CLIENT_ID` = ?,`CLIENT_SECRET` = ? WHERE `portalId` = ?"

      public override fun bind(statement: SupportSQLiteStatement, entity: PortalUser) {
        val portalId = entity.portalId
        if (portalId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, portalId)
        }
        val clientId = entity.clientId
        if (clientId == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, clientId)
        }
        val clientSecret = entity.clientSecret
        if (clientSecret == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, clientSecret)
        }
        val keyPortalId = entity.portalId
        if (keyPortalId == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, keyPortalId)
        }
      }
    }
    this.__deleteStatement = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM APPUSER WHERE portalId = ?"
    }
  }

  /**
   * Removes every row whose portalId matches; an unknown portalId changes zero rows and raises no
   * error.
   */
  public override fun deleteByPortalId(portalId: String) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __deleteStatement.acquire()
    var _argIndex: Int = 1
    if (portalId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, portalId)
    }
    // The argument is bound before the transaction opens. The finally block always ends the
    // transaction, which commits only if setTransactionSuccessful was reached, and always hands
    // the statement back to the shared pool.
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __deleteStatement.release(_stmt)
    }
  }

  /**
   * Wrapping the adapter call in a transaction rolls back a failed insert; two inserts with the
   * same portalId leave one row holding the second call's values.
   */
  public override fun insert(portalUser: PortalUser) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfPortalUser.insert(portalUser)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns null when no row matches; if several rows match, only the first one the cursor yields
   * is mapped.
   */
  public override fun get(portalId: String): PortalUser? {
    val _sql: String = "SELECT * FROM APPUSER WHERE portalId = ?"
    // The 1 is the number of bind arguments the pooled query reserves; it is released in the
    // finally block below.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (portalId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, portalId)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false)
    try {
      // Column positions are resolved by name before any row is read, so a missing column throws
      // here rather than producing a half-filled object.
      val _cursorIndexOfPortalId: Int = getColumnIndexOrThrow(_cursor, "portalId")
      val _cursorIndexOfClientId: Int = getColumnIndexOrThrow(_cursor, "CLIENT_ID")
      val _cursorIndexOfClientSecret: Int = getColumnIndexOrThrow(_cursor, "CLIENT_SECRET")
      val _result: PortalUser?
      if (_cursor.moveToFirst()) {
        // Each column is copied back with SQL NULL kept as Kotlin null, the reverse of how the
        // insert adapter binds nulls.
        _result = PortalUser()
        if (_cursor.isNull(_cursorIndexOfPortalId)) {
          _result.portalId = null
        } else {
          _result.portalId = _cursor.getString(_cursorIndexOfPortalId)
        }
        if (_cursor.isNull(_cursorIndexOfClientId)) {
          _result.clientId = null
        } else {
          _result.clientId = _cursor.getString(_cursorIndexOfClientId)
        }
        if (_cursor.isNull(_cursorIndexOfClientSecret)) {
          _result.clientSecret = null
        } else {
          _result.clientSecret = _cursor.getString(_cursorIndexOfClientSecret)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      // Runs even when mapping throws, so the cursor never stays open and the pooled query is
      // always returned.
      _cursor.close()
      _statement.release()
    }
  }
}

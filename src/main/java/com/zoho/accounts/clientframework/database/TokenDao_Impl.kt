/*
 * Keeps one OAuth token row per portalId in IAMOAuthTokens, holding the token, refresh token,
 * scopes, expiry and enhancedVersion. The constructor builds a full-row insertion adapter plus two
 * shared statements: a partial update and a delete. insert writes the whole row with INSERT OR
 * REPLACE. updateToken rewrites only token, scopes and expiry on an existing row and leaves
 * refreshToken and enhancedVersion untouched. deleteByPortalId removes the row and get reads it
 * back. Each write runs in its own transaction and returns any shared statement in a finally
 * block.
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

public class TokenDao_Impl(__db: AppDatabase_Impl) : TokenDao {
  public val __db: AppDatabase_Impl

  /**
   * Full-row write; with OR REPLACE, a second insert for the same key overwrites every column,
   * including refreshToken and enhancedVersion.
   */
  public val __insertionAdapterOfTokenTable: EntityInsertionAdapter<TokenTable>

  /**
   * Partial update that binds token, scopes and expiry, then portalId as the WHERE key, so a row
   * must already exist for it to change anything.
   */
  public val __updateStatement: SharedSQLiteStatement

  public val __deleteStatement: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfTokenTable = object : EntityInsertionAdapter<TokenTable>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `IAMOAuthTokens` (`portalId`,`token`,`refreshToken`,`scopes`,`expiry`,`enhancedVersion`) VALUES (?,?,?,?,?,?)"

      // Indices 1 to 6 follow the column list. The four strings may be bound as NULL, but expiry
      // and enhancedVersion are always bound as integers, with the Int enhancedVersion widened to
      // Long, so an enhancedVersion of 1 binds as 1L.
      public override fun bind(statement: SupportSQLiteStatement, entity: TokenTable) {
        val portalId = entity.portalId
        if (portalId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, portalId)
        }
        val token = entity.token
        if (token == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, token)
        }
        val refreshToken = entity.refreshToken
        if (refreshToken == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, refreshToken)
        }
        val scopes = entity.scopes
        if (scopes == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, scopes)
        }
        statement.bindLong(5, entity.expiry)
        statement.bindLong(6, entity.enhancedVersion.toLong())
      }
    }
    // The deletion and update adapters are built but never kept
    object : EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      public override fun createQuery(): String = "DELETE FROM `IAMOAuthTokens` WHERE `portalId` = ?"

      public override fun bind(statement: SupportSQLiteStatement, entity: TokenTable) {
        val portalId = entity.portalId
        if (portalId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, portalId)
        }
      }
    }
    object : EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      public override fun createQuery(): String =
          "UPDATE OR ABORT `IAMOAuthTokens` SET `portalId` = ?,`token` = ?,`refreshToken` = ?,`scopes` = ?,`expiry` = ?,`enhancedVersion` = ? WHERE `portalId` = ?"

      public override fun bind(statement: SupportSQLiteStatement, entity: TokenTable) {
        val portalId = entity.portalId
        if (portalId == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, portalId)
        }
        val token = entity.token
        if (token == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, token)
        }
        val refreshToken = entity.refreshToken
        if (refreshToken == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, refreshToken)
        }
        val scopes = entity.scopes
        if (scopes == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, scopes)
        }
        statement.bindLong(5, entity.expiry)
        statement.bindLong(6, entity.enhancedVersion.toLong())
        val keyPortalId = entity.portalId
        if (keyPortalId == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, keyPortalId)
        }
      }
    }
    this.__updateStatement = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String =
          "UPDATE IAMOAuthTokens SET token = ?, scopes = ?, expiry = ? WHERE portalId = ?"
    }
    this.__deleteStatement = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM IAMOAuthTokens WHERE portalId = ?"
    }
  }

  /**
   * Removes every token row for the portalId; an unknown id deletes nothing and raises no error.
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
    // The finally block ends the transaction, rolling it back if executeUpdateDelete threw, and
    // always returns the shared statement.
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
   * The parameter order differs from the placeholder order, and the body binds by name: token goes
   * to 1, scopes to 2, expiry to 3 and portalId to 4. For example, updateToken("p1", "a b", 500,
   * "t") binds ("t", "a b", 500, "p1").
   */
  public override fun updateToken(
    portalId: String,
    scopes: String,
    expiry: Long,
    token: String,
  ) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __updateStatement.acquire()
    var _argIndex: Int = 1
    if (token == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, token)
    }
    _argIndex = 2
    if (scopes == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, scopes)
    }
    _argIndex = 3
    _stmt.bindLong(_argIndex, expiry)
    _argIndex = 4
    if (portalId == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, portalId)
    }
    // If no row has this portalId, zero rows change and nothing is inserted, so insert must have
    // created the row first.
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __updateStatement.release(_stmt)
    }
  }

  /**
   * Runs the insert in its own transaction so a failure leaves the table unchanged.
   */
  public override fun insert(tokenTable: TokenTable) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfTokenTable.insert(tokenTable)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns null when no row matches; otherwise only the first row the cursor yields is mapped.
   */
  public override fun get(portalId: String): TokenTable? {
    val _sql: String = "SELECT * FROM IAMOAuthTokens WHERE portalId = ?"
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
      // All six column positions are resolved by name up front; a missing column throws before any
      // field is filled.
      val _cursorIndexOfPortalId: Int = getColumnIndexOrThrow(_cursor, "portalId")
      val _cursorIndexOfToken: Int = getColumnIndexOrThrow(_cursor, "token")
      val _cursorIndexOfRefreshToken: Int = getColumnIndexOrThrow(_cursor, "refreshToken")
      val _cursorIndexOfScopes: Int = getColumnIndexOrThrow(_cursor, "scopes")
      val _cursorIndexOfExpiry: Int = getColumnIndexOrThrow(_cursor, "expiry")
      val _cursorIndexOfEnhancedVersion: Int = getColumnIndexOrThrow(_cursor, "enhancedVersion")
      val _result: TokenTable?
      if (_cursor.moveToFirst()) {
        _result = TokenTable()
        if (_cursor.isNull(_cursorIndexOfPortalId)) {
          _result.portalId = null
        } else {
          _result.portalId = _cursor.getString(_cursorIndexOfPortalId)
        }
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _result.token = null
        } else {
          _result.token = _cursor.getString(_cursorIndexOfToken)
        }
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _result.refreshToken = null
        } else {
          _result.refreshToken = _cursor.getString(_cursorIndexOfRefreshToken)
        }
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _result.scopes = null
        } else {
          _result.scopes = _cursor.getString(_cursorIndexOfScopes)
        }
        // These two columns are read without a null check, matching the insert adapter, which
        // always binds numbers for them.
        _result.expiry = _cursor.getLong(_cursorIndexOfExpiry)
        _result.enhancedVersion = _cursor.getInt(_cursorIndexOfEnhancedVersion)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Always closes the cursor and releases the pooled query, even when mapping fails.
      _cursor.close()
      _statement.release()
    }
  }
}

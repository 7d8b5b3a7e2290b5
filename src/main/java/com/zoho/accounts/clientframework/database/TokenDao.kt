/*
 * Reads, inserts, updates and deletes a portal's TokenTable row by its portal id.
 */
package com.zoho.accounts.clientframework.database

interface TokenDao {
    fun deleteByPortalId(portalId: String)

    fun updateToken(portalId: String, scopes: String, expiry: Long, token: String)

    fun insert(tokenTable: TokenTable)

    fun get(portalId: String): TokenTable?
}

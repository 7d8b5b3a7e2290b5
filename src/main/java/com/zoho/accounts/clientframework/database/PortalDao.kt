/*
 * Reads, stores and deletes the PortalUser row of a portal id.
 */
package com.zoho.accounts.clientframework.database

interface PortalDao {
    fun deleteByPortalId(portalId: String)

    fun insert(portalUser: PortalUser)

    fun get(portalId: String): PortalUser?
}

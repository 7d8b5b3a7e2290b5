package com.zoho.accounts.clientframework.database;

/**
 * A row of APPUSER: the client id and secret the accounts server issued for a portal.
 */
public class PortalUser {
    public String portalId;
    public String clientId;
    public String clientSecret;
}

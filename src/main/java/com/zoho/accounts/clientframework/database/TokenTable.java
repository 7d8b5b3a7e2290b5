package com.zoho.accounts.clientframework.database;

/**
 * A row of IAMOAuthTokens: a portal's tokens, expiry in milliseconds since the epoch.
 */
public class TokenTable {
    public String portalId;
    public String token;
    public String refreshToken;
    public String scopes;
    public long expiry;
    public int enhancedVersion;
}

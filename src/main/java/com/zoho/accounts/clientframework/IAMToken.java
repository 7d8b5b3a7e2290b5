/*
 * An access token and its expiry; the constructor leaves errorCode null.
 */
package com.zoho.accounts.clientframework;

public class IAMToken {
    public long expiry;
    public String token;
    public IAMErrorCodes errorCode;

    public IAMToken(long expiry, String token) {
        this.expiry = expiry;
        this.token = token;
    }
}

/*
 * Reports a token fetch: its start, the token, or an error code.
 */
package com.zoho.accounts.clientframework;

public interface IAMTokenCallback {
    void onError(IAMErrorCodes error);

    void onStart();

    void onSuccess(IAMToken token);
}

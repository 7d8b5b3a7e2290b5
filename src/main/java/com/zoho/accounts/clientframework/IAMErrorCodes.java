package com.zoho.accounts.clientframework;

/**
 * The client's own codes, and the OAuth error strings of the accounts server that Util maps.
 */
public enum IAMErrorCodes {
    no_user,
    nodata,
    general_error,
    user_cancelled,
    invalid_request,
    invalid_client,
    invalid_code,
    invalid_grant,
    unsupported_grant_type,
    access_denied
}

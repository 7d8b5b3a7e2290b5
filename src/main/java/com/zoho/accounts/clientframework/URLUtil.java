/*
 * Builds the accounts-server URLs from the settings held by the shared IAMClientSDKImpl: the token
 * endpoint, and the sign-in page carrying the client id, redirect, scopes, a challenge and the
 * stored public key.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

class URLUtil {
    /**
     * The accounts server is setConfig's first argument, which IAMClientSDKImpl keeps as scope.
     */
    static String getTokenUrl(Context context) {
        return IAMClientSDKImpl.getInstance(context).scope + "/oauth/v2/token";
    }

    /**
     * Fixed parameters are appended first, then each extra; an extra named like a fixed one is
     * added as a second value, not as a replacement.
     */
    static String getLoginUrl(Context context, String challenge, HashMap<String, String> params) {
        IAMClientSDKImpl sdk = IAMClientSDKImpl.getInstance(context);
        Uri.Builder url = Uri.parse(sdk.scope + "/oauth/v2/auth").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", sdk.clientId)
                .appendQueryParameter("redirect_uri", sdk.redirectUri)
                // setConfig's last argument, the scopes, is kept as clientSecret.
                .appendQueryParameter("scope", sdk.clientSecret)
                .appendQueryParameter("challenge", challenge)
                .appendQueryParameter("publickey", PrefHelper.getPref(context, "publickey"));
        // Null params leave only the fixed parameters.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return url.build().toString();
    }
}

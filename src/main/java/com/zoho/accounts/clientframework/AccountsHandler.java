/*
 * Refreshes an OAuth access token for a portal user and stores the result. getInstance stores the
 * context in a static field that refreshAccessToken reads for the token URL and the database, so
 * it must run before any refresh. The refresh decodes the client credentials, posts a
 * refresh_token grant, saves the new token, and reports to the callback. RefreshTokenTask runs the
 * same refresh on an AsyncTask worker.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;

import org.json.JSONObject;

class AccountsHandler {
    public static Context context;
    private static AccountsHandler instance;

    static synchronized AccountsHandler getInstance(Context mContext) {
        if (instance == null) {
            instance = new AccountsHandler();
        }
        // The context is replaced on every call, even when the instance already exists, so the
        // last caller's context is the one every static method uses.
        context = mContext;
        return instance;
    }

    /**
     * Exchanges the refresh token for a new access token with the user's client credentials,
     * saves it and hands it to the callback; runs on the calling thread.
     */
    static void refreshAccessToken(PortalUser portalUser, TokenTable token, IAMTokenCallback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // The client id and secret are stored in URL-safe Base64 and decoded here into the
            // form fields the token endpoint expects.
            params.put("client_id", new String(Base64.decode(portalUser.clientId, Base64.URL_SAFE)));
            params.put("client_secret", new String(Base64.decode(portalUser.clientSecret, Base64.URL_SAFE)));
            params.put("refresh_token", token.refreshToken);
            params.put("grant_type", "refresh_token");
            JSONObject responseJSON = NetworkingUtil.getInstance().post(URLUtil.getTokenUrl(context), params).json;
            if (responseJSON.has("access_token")) {
                // expires_in is added to the current time to get the stored expiry. For example, a
                // clock of 1,000,000 and expires_in of 3,600 give 1,003,600.
                long expiresAt = System.currentTimeMillis() + responseJSON.getLong("expires_in");
                String accessToken = responseJSON.getString("access_token");
                DBHelper.getInstance(context);
                DBHelper.database.getTokenDao().updateToken(token.portalId, token.scopes, expiresAt, accessToken);
                // The token handed back carries the time still left, expiry minus now, so
                // 1,003,600 read at 1,000,002 gives 3,598.
                callback.onSuccess(new IAMToken(expiresAt - System.currentTimeMillis(), accessToken));
            } else {
                callback.onError(Util.getErrorCode(responseJSON.optString("error", null)));
            }
        } catch (Exception e) {
            // Any throw, from decoding, the network, JSON parsing or the database, is reported
            // through onError with a code derived from its message.
            callback.onError(Util.getErrorCode(e.getMessage()));
        }
    }

    /**
     * Refreshes the token off the main thread.
     */
    static class RefreshTokenTask extends AsyncTask<Void, Void, Void> {
        private final PortalUser portalUser;
        private final TokenTable token;
        private final IAMTokenCallback callback;

        RefreshTokenTask(PortalUser portalUser, TokenTable token, IAMTokenCallback callback) {
            this.portalUser = portalUser;
            this.token = token;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void[] voids) {
            // The callback is called on this worker thread, not the main thread.
            refreshAccessToken(portalUser, token, callback);
            return null;
        }
    }
}

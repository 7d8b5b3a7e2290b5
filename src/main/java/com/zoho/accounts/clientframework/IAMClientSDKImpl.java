/*
 * Implements the client SDK as a process-wide singleton that runs an OAuth authorization-code
 * login in a custom-tab activity and then serves, refreshes and revokes tokens.
 * presentAccountChooser stores the caller's callback in a static field, makes sure an RSA key pair
 * exists, and opens the login URL. handleRedirect later reads that callback, decrypts the client
 * credentials returned in the redirect, and exchanges the code for tokens on a background thread.
 * It then saves the user and token rows through DBHelper. getToken and logoutUser read those rows
 * back: getToken hands out the token or refreshes it through AccountsHandler, while logoutUser
 * revokes the refresh token and deletes the rows.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import com.calvodex.sdp.ondemand.iam.LogoutCallback;
import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

class IAMClientSDKImpl extends IAMClientSDK {

    /**
     * The application context, replaced on every getInstance call.
     */
    public Context context;

    /**
     * Created lazily by getInstance without locking. saveToken, saveUser and clearUser read and
     * write it directly.
     */
    public static IAMClientSDKImpl instance ;
    public String scope;
    public String clientId;
    public String portalId;

    public String clientSecret;

    public String redirectUri;

    /**
     * When non-null, handleRedirect relaunches this activity before it processes the redirect.
     */
    public static ChromeTabActivity chromeTabActivity;
    /**
     * Set by presentAccountChooser and read by handleRedirect and its token-exchange task. A later
     * presentAccountChooser call replaces it, so only the newest caller hears the result.
     */
    public static IAMTokenCallback accountChooserCallback;




    /**
     * The first call builds the singleton; later calls only swap in the new application context.
     */
    public static IAMClientSDKImpl getInstance(Context context) {
        if (IAMClientSDKImpl.instance==null){
            IAMClientSDKImpl instance = new IAMClientSDKImpl();
            instance.context = context.getApplicationContext();
            DBHelper.getInstance(context);
            DBHelper.getInstance(context).getPortalUser(instance.portalId);
            IAMClientSDKImpl.instance = instance;
        }else{
            IAMClientSDKImpl.instance.context = context.getApplicationContext();
        }
        return IAMClientSDKImpl.instance;
    }

    @Override
    public void getToken(String portalId, IAMTokenCallback callback){

        DBHelper dbHelper = DBHelper.getInstance(context);
        PortalUser portalUser = dbHelper.getPortalUser(portalId);
        AccountsHandler.getInstance(context);
        DBHelper.getInstance(AccountsHandler.context);
        TokenTable token = portalUser == null ? null : DBHelper.database.getTokenDao().get(portalUser.portalId);

        callback.onStart();
        // Refresh when the token expires within a minute
        if(token != null && token.expiry - 60000  < System.currentTimeMillis()){
            // On the main thread the refresh runs as an AsyncTask so the network call stays off
            // the UI thread; on any other thread it runs synchronously.
            if(Looper.getMainLooper().isCurrentThread()){
                new AccountsHandler.RefreshTokenTask(portalUser, token, callback).execute();
            }else{
                AccountsHandler.refreshAccessToken(portalUser, token, callback);
            }
        }else if(token != null){
            // The time left is in milliseconds and here is always at least 60000.
            callback.onSuccess(new IAMToken(token.expiry - System.currentTimeMillis(), token.token));
        }else{
            callback.onError(IAMErrorCodes.no_user);
        }
    }

    @Override
    public void handleRedirect(Activity activity) {
        IAMTokenCallback callback = IAMClientSDKImpl.accountChooserCallback;
        if(callback != null){
            callback.onStart();
        }
        if (chromeTabActivity != null) {
            chromeTabActivity.isUserClosing = false;
            // CLEAR_TOP removes activities stacked above an existing ChromeTabActivity and
            // delivers this intent to it; the extra tells it the user did not close it.
            Intent chromeIntent = new Intent(chromeTabActivity, ChromeTabActivity.class);
            chromeIntent.putExtra("isUserClosing", false);
            chromeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chromeTabActivity.startActivity(chromeIntent);
        }
        Intent intent = activity.getIntent();
        if(intent != null && intent.getData() != null){
            Uri redirectUri = intent.getData();
            String error = redirectUri.getQueryParameter("error");
            if(error == null){
                // A redirect carrying scope_enhanced is reported as no_user, and no code exchange
                // takes place.
                if (redirectUri.getQueryParameter("scope_enhanced") != null){
                    if(callback != null){
                        callback.onError(IAMErrorCodes.no_user);
                    }
                }else {


                    String code = redirectUri.getQueryParameter("code");
                    String gtHash = redirectUri.getQueryParameter("gt_hash");
                    String gaId = redirectUri.getQueryParameter("ga_id");
                    String gtSec = redirectUri.getQueryParameter("gt_sec");
                    String clientSecret;
                    final String clientId;
                    final String configuredRedirectUri;
                    try {

                        // Both values are decrypted with the stored RSA private key. Any failure
                        // here skips the exchange and reports general_error through the catch
                        // below.
                        clientSecret = CryptoUtil.decryptWithPrivateKey(context, gtSec);
                        clientId = CryptoUtil.decryptWithPrivateKey(context, gaId);
                        configuredRedirectUri = IAMClientSDKImpl.getInstance(activity).redirectUri;

                        // The token exchange runs in doInBackground, so accountChooserCallback is
                        // invoked on a background thread, not the main thread.
                        new AsyncTask<String, Void, Object>() {
                            @Override
                            protected Object doInBackground(String[] objects) {
                                try {

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("client_id", clientId);
                                    params.put("redirect_uri", configuredRedirectUri);
                                    params.put("client_secret", clientSecret);
                                    params.put("code", code);
                                    params.put("grant_type", "authorization_code");
                                    // The form carries the standard authorization_code grant
                                    // fields plus the redirect's gt_hash, sent as rt_hash.
                                    params.put("rt_hash", gtHash);

                                    String accountsUrl = URLUtil.getTokenUrl(context);
                                    IAMNetworkResponse response = NetworkingUtil.getInstance().post(accountsUrl, params);
                                    JSONObject responseJSON = response.json;
                                    // Success requires both tokens. Otherwise the server's error
                                    // string is mapped to a code, or general_error is used when
                                    // the response has none.
                                    if(responseJSON.has("access_token") && responseJSON.has("refresh_token")){
                                        AccountsHandler.getInstance(context);
                                        long expiresIn = responseJSON.getLong("expires_in");
                                        // expires_in is added straight to the millisecond clock,
                                        // so it is treated as milliseconds: 3600000 gives one
                                        // hour.
                                        Long expiresAt = System.currentTimeMillis() + expiresIn;

                                        // The user row is saved first because the token table's
                                        // portalId references APPUSER through a foreign key.
                                        saveUser(clientId, clientSecret);
                                        TokenTable token = saveToken(responseJSON.getString("access_token"), responseJSON.getString("refresh_token"), expiresAt);
                                        if(accountChooserCallback != null){
                                            // Uses the same one-minute margin as getToken: with
                                            // less than 60000 ms left, a null access token is
                                            // passed on.
                                            String accessToken = token.expiry - 60000 < System.currentTimeMillis() ? null : token.token;

                                            long timeLeft = token.expiry - System.currentTimeMillis();
                                            accountChooserCallback.onSuccess(new IAMToken(timeLeft, accessToken));
                                        }
                                    }else{
                                        IAMErrorCodes errorCodes = IAMErrorCodes.general_error;
                                        if(responseJSON.has("error")){
                                            String error = responseJSON.getString("error");
                                            errorCodes = Util.getErrorCode(error);
                                        }
                                        if (accountChooserCallback != null) {
                                            accountChooserCallback.onError(errorCodes);
                                        }
                                    }
                                }catch (Exception e){
                                    if(accountChooserCallback != null){
                                        accountChooserCallback.onError(Util.getErrorCode(e.getMessage()));
                                    }
                                }

                                return null;
                            }
                        }.execute();

                    } catch (Exception e) {
                        IAMErrorCodes errorCodes = IAMErrorCodes.general_error;
                        if (callback != null) {
                            callback.onError(errorCodes);
                        }
                    }
                }
            }else {
                if(callback != null){
                    IAMErrorCodes errorCodes = Util.getErrorCode(error);
                    callback.onError(errorCodes);
                }
            }
        }else{
            IAMErrorCodes noData = IAMErrorCodes.nodata;
            if(callback != null){
                callback.onError(noData);
            }
        }
        activity.finish();
    }

    @Override
    public void setConfig(String scope, String redirectUri, String clientId, String portalId, String clientSecret) {
        this.scope = scope;
        this.redirectUri = redirectUri;
        instance.clientId = clientId;
        instance.portalId = portalId;
        DBHelper.getInstance(context).getPortalUser(portalId);
        instance.clientSecret =clientSecret;
    }

    @Override
    public boolean isLoggedIn(String portalId) {
        return DBHelper.getInstance(context).getPortalUser(portalId) != null;
    }

    @Override
    public void presentAccountChooser(Context mContext, IAMTokenCallback callback, HashMap params, int color) {
        accountChooserCallback = callback;
        // Reading this field makes sure CryptoUtil has loaded its native library
        int ignored = CryptoUtil.zero;
        // A UUID string of 36 characters encodes to 48 Base64 characters, and the first 20 of them
        // become the challenge.
        String challenge = new String(Base64.encode(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT)).substring(0, 20);
        Intent intent = new Intent(mContext, ChromeTabActivity.class);
        // With a stored public key the login opens at once; without one, the keys are generated
        // off the main thread first.
        if(PrefHelper.getPref(context, "publickey")!=null) {
            String url = URLUtil.getLoginUrl(context,challenge,params);
            intent.putExtra("com.zoho.accounts.url", url);
            intent.putExtra("com.zoho.accounts.color", color);
            // NEW_TASK lets the activity start even when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void[] param) {
                    try {
                        CryptoUtil.ensureKeyPair(context);
                    } catch (Exception e) {
                        // Cancelling makes AsyncTask skip onPostExecute, so no login page opens
                        // after key generation fails. The error callback runs on the background
                        // thread.
                        cancel(false);
                        callback.onError(IAMErrorCodes.general_error);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread once key generation has finished.
                    String url = URLUtil.getLoginUrl(context,challenge,params);
                    intent.putExtra("com.zoho.accounts.url", url);
                    intent.putExtra("com.zoho.accounts.color", color);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }.execute();
        }

    }

    @Override
    public void logoutUser(String portalId, LogoutCallback logoutCallback) {
        if(isLoggedIn(portalId)){
            DBHelper dbHelper = DBHelper.getInstance(context);
            PortalUser portalUser = dbHelper.getPortalUser(portalId);

            DBHelper.getInstance(context);
            // isLoggedIn has just confirmed that the user row exists.
            TokenTable token = DBHelper.database.getTokenDao().get(portalUser.portalId);

            if(token!=null){
                new AsyncTask<String, Void, Object>() {
                    @Override
                    protected Object doInBackground(String[] objects) {
                        try {
                            String refreshToken = token.refreshToken;

                            HashMap<String, String> params = new HashMap<>();
                            params.put("token", refreshToken);

                            // The revoke endpoint is the token URL with "/revoke" appended.
                            String accountsUrl = URLUtil.getTokenUrl(context) + "/revoke";
                            IAMNetworkResponse response = NetworkingUtil.getInstance().post(accountsUrl, params);
                            // Counts the call as successful when "success" appears anywhere in the
                            // JSON text.
                            boolean result = response.json.toString().contains("success");
                            if(result) {
                                clearUser(portalId);
                                boolean notDisposed = !logoutCallback.emitter.isDisposed();
                                if (notDisposed) {
                                    logoutCallback.emitter.onSuccess("success");
                                }
                            }else{
                                // Local rows are cleared even when the server does not confirm
                                // revocation, and then the failure is reported.
                                clearUser(portalId);
                                logoutCallback.onFailure();
                            }
                        } catch (Exception e) {
                            logoutCallback.onFailure();
                        }
                        return null;
                    }
                }.execute();
            }else{
                logoutCallback.onFailure();
            }
        }else{
            logoutCallback.onFailure();
        }
    }


    /**
     * Builds a token row keyed by the singleton's URL-encoded portalId, so "my portal" is stored
     * as "my+portal", and inserts it.
     */
    public final TokenTable saveToken(String accessToken, String refreshToken, Long expiry){
        TokenTable token = new TokenTable();
        token.token = accessToken;
        token.refreshToken = refreshToken;
        token.scopes = IAMClientSDKImpl.instance.clientSecret;
        token.expiry = expiry;
        String str = IAMClientSDKImpl.instance.portalId;
        String encode = null;
        if (str != null) {
            try {
                encode = java.net.URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        token.portalId = encode;

        DBHelper.getInstance(context);
        AppDatabase appDatabase = DBHelper.database;
        appDatabase.getTokenDao().insert(token);
        return token;
    }


    /**
     * Stores the client id and secret as URL-safe Base64 under the singleton's URL-encoded
     * portalId.
     */
    public final void saveUser(String clientId, String clientSecret) {
        PortalUser user = new PortalUser();

        user.clientId = Base64.encodeToString(clientId.getBytes(), Base64.URL_SAFE);
        user.clientSecret = Base64.encodeToString(clientSecret.getBytes(),Base64.URL_SAFE);
        String str = IAMClientSDKImpl.instance.portalId;
        String encode = null;
        if (str != null) {
            try {
                encode = java.net.URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        user.portalId = encode;

        DBHelper.getInstance(context);
        AppDatabase appDatabase = DBHelper.database;
        appDatabase.getPortalDao().insert(user);
    }

    /**
     * Deletes the token row before the user row because the token's portalId references the user
     * table. It then clears the singleton's config, so setConfig must run again before the next
     * login.
     */
    public final void clearUser(String portalId){
        DBHelper.getInstance(context);
        AppDatabase appDatabase = DBHelper.database;
        appDatabase.getTokenDao().deleteByPortalId(portalId);

        DBHelper.getInstance(context);
        appDatabase = DBHelper.database;
        appDatabase.getPortalDao().deleteByPortalId(portalId);

        IAMClientSDKImpl instance = IAMClientSDKImpl.instance;
            instance.clientId = null;
            instance.portalId = null;
            instance.clientSecret = null;
    }

    static class VoidTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void[] voids) {
            try {
                throw null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            throw null;
        }
    }

    static class SecondVoidTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void[] voids) {
            try {
                throw null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            throw null;
        }
    }

    static class NetworkResponseTask extends AsyncTask<Void, Void, IAMNetworkResponse> {

        @Override
        protected IAMNetworkResponse doInBackground(Void[] voids) {
            throw null;
        }

        @Override
        protected void onPostExecute(IAMNetworkResponse response) {
            super.onPostExecute(response);
            throw null;
        }
    }

    static class ErrorCodeTokenCallback implements IAMTokenCallback {
        @Override
        public void onError(IAMErrorCodes error) {
            throw null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(IAMToken token) {
            IAMErrorCodes errorCode = token.errorCode;
            throw null;
        }
    }

    static class ThirdVoidTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void[] voids) {
            try {
                throw null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            throw null;
        }
    }

    /**
     * Implements every callback method as a no-op, so any event passed to it is dropped.
     */
    static class EmptyTokenCallback implements IAMTokenCallback {
        @Override
        public void onError(IAMErrorCodes error) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(IAMToken token) {

        }
    }
}

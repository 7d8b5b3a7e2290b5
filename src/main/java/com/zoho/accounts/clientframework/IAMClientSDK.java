package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;

import com.calvodex.sdp.ondemand.iam.LogoutCallback;

import java.util.HashMap;

/**
 * The client-portal accounts client: sign-in through the accounts server in a custom tab, the
 * stored token and its refresh, and logout.
 */
public abstract class IAMClientSDK {

    public static IAMClientSDK getInstance(Context context) {
        return IAMClientSDKImpl.getInstance(context);
    }

    public abstract void getToken(String portalId, IAMTokenCallback callback);

    public abstract void handleRedirect(Activity activity);

    public abstract void setConfig(String scope, String redirectUri, String clientId, String portalId, String clientSecret);

    public abstract boolean isLoggedIn(String portalId);

    public abstract void presentAccountChooser(Context mContext, IAMTokenCallback callback, HashMap params, int color);

    public abstract void logoutUser(String portalId, LogoutCallback logoutCallback);
}

/*
 * Adapts the client-framework token callback used by the account chooser to the login screen's
 * FetchOauthTokenCallback. Each event is wrapped in a runnable and posted to a new Handler on the
 * main looper, so the login callback runs on the UI thread whichever thread the SDK calls from.
 */
package com.calvodex.sdp.ondemand.iam

import app.auth.DispatchRunnable
import app.auth.LoginCallbackRunnable

import android.os.Handler
import android.os.Looper

import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback
import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.clientframework.IAMToken
import com.zoho.accounts.clientframework.IAMTokenCallback

class AccountChooserCallback(
    private val loginCallback: FetchOauthTokenCallback,
) : IAMTokenCallback {

    override fun onError(iamErrorCodes: IAMErrorCodes?) {
        val dispatchRunnable = DispatchRunnable(0, loginCallback, iamErrorCodes)
        Handler(Looper.getMainLooper()).post(dispatchRunnable)
    }

    override fun onStart() {
        val loginCallbackRunnable = LoginCallbackRunnable(loginCallback, 0)
        Handler(Looper.getMainLooper()).post(loginCallbackRunnable)
    }

    override fun onSuccess(iamToken: IAMToken?) {
        // The received token is not forwarded; only the integer given to LoginCallbackRunnable
        // tells this event apart from onStart.
        val loginCallbackRunnable = LoginCallbackRunnable(loginCallback, 1)
        Handler(Looper.getMainLooper()).post(loginCallbackRunnable)
    }
}

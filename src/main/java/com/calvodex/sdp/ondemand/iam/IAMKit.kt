/*
 * Declares the login operations the app uses. IAMKitFactory picks one of two implementations,
 * IAMClientPortalSdkImpl or IAMOAuth2SdkImpl, from AppDelegate's mspClientPortal flag. Tokens come
 * from a suspend call or an RxJava Single, while the login UI goes through presentAccountChooser
 * and handleRedirect.
 */
package com.calvodex.sdp.ondemand.iam

import android.app.Activity
import android.app.Application
import android.content.Context

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback
import com.calvodex.sdp.ondemand.login.activity.HandleRedirectActivity

import io.reactivex.internal.operators.single.SingleCreate

interface IAMKit {

    fun getOAuthTokenSingle(context: Context): SingleCreate<*>
    fun isLoggedIn(appContext: Context): Boolean
    suspend fun getOAuthTokenSuspend(application: Application): String
    fun initialize(appContext: AppDelegate, clientId: String, accountsServer: String, accountsRedirectUrl: String, scopeOauth: String, clientSecret: String?)
    fun handleRedirect(appContext: HandleRedirectActivity, activity: HandleRedirectActivity)
    fun presentAccountChooser(appContext: Context, activity: Activity, iamTokenCallback: FetchOauthTokenCallback)
    fun isChinaRegion(appContext: Context): Boolean
    fun revokeTokenSingle(application: Application): SingleCreate<*>

    /**
     * Progress callbacks in three stages: initiation, completion, and failure carrying an
     * IAMKitException.
     */
    interface IAMTokenCallback {
        fun onTokenFetchInitiated()
        fun onTokenFetchComplete()
        fun onTokenFetchFailed(iamKitException: IAMKitException)
    }

}

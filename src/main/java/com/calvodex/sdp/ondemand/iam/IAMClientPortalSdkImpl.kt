/*
 * Implements IAMKit on the client-framework SDK, keyed by the portal id read from
 * AppDelegate.appDelegate on each call. A token comes either from a suspend call resumed through
 * OAuthTokenCoroutineCallback or from Singles built on AuthSdkBridge and SdkLogoutSubscriber with
 * selector 0. initialize hands the accounts settings to setConfig on the same SDK instance that
 * the other methods fetch.
 */
package com.calvodex.sdp.ondemand.iam

import app.auth.AuthSdkBridge
import app.auth.SdkLogoutSubscriber

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback
import com.calvodex.sdp.ondemand.login.activity.HandleRedirectActivity
import com.zoho.accounts.clientframework.IAMClientSDK

import io.reactivex.internal.operators.single.SingleCreate

import java.util.Locale
import java.util.TimeZone

import kotlin.coroutines.suspendCoroutine

object IAMClientPortalSdkImpl : IAMKit {

    /**
     * The time zone is checked first, then the first locale's country, then its language. For
     * example en_CN matches on its country CN, zh_SG matches on its language zh, and fr_FR returns
     * false.
     */
    override fun isChinaRegion(appContext: Context): Boolean {
        if ("Asia/Shanghai" == TimeZone.getDefault().id || "Asia/Urumqi" == TimeZone.getDefault().id) {
            return true
        }

        val locales = appContext.resources.configuration.locales
        // An empty country skips straight to the language test.
        if (locales[0].country != "") {
            if (Locale.CHINA.country == locales[0].country || Locale.TAIWAN.country == locales[0].country) {
                return true
            }
        }
        return locales[0].language != "" && (Locale.CHINA.language == locales[0].language
            || Locale.TAIWAN.language == locales[0].language)

    }

    override fun isLoggedIn(appContext: Context): Boolean {
        val zohoAccountsSdk = IAMClientSDK.getInstance(appContext)
        return zohoAccountsSdk.isLoggedIn(AppDelegate.appDelegate.mspIamClientPortalId)
    }

    override suspend fun getOAuthTokenSuspend(application: Application): String {
        // The coroutine suspends until the SDK calls back; the callback resumes it with the header
        // value or throws IAMClientPortalResponseException.
        return suspendCoroutine { cont ->
            IAMClientSDK.getInstance(application)
                .getToken(AppDelegate.appDelegate.mspIamClientPortalId, OAuthTokenCoroutineCallback(cont))
        }
    }

    override fun getOAuthTokenSingle(appContext: Context): SingleCreate<*> {
       // SingleCreate runs AuthSdkBridge on each subscription; the selector 0 here, against 1 in
       // IAMOAuth2SdkImpl, is the only difference between the two versions.
       return SingleCreate(AuthSdkBridge(appContext, 0))
    }

    override fun revokeTokenSingle(application: Application): SingleCreate<*> {
        return SingleCreate(SdkLogoutSubscriber(application, 0))
    }

    override fun handleRedirect(appContext: HandleRedirectActivity, activity: HandleRedirectActivity) {
        IAMClientSDK.getInstance(appContext).handleRedirect(activity)
    }

    override fun presentAccountChooser(appContext: Context, activity: Activity, iamTokenCallback: FetchOauthTokenCallback) {
        // Signup is hidden and the service name comes from AppDelegate; the color string is parsed
        // into an ARGB int, and events reach iamTokenCallback through AccountChooserCallback on
        // the main thread.
        val params = HashMap<String, String>()
        params["hide_signup"] = "true"
        params["servicename"] = AppDelegate.appDelegate.serviceName
        IAMClientSDK.getInstance(appContext).presentAccountChooser(
            appContext,
            AccountChooserCallback(iamTokenCallback),
            params,
            Color.parseColor("#0091ea")
        )
    }

    override fun initialize(
        appContext: AppDelegate,
        clientId: String,
        accountsServer: String,
        accountsRedirectUrl: String,
        scopeOauth: String,
        clientSecret: String?,
    ) {
        // The settings are passed in the order setConfig expects: server, redirect URL, client id,
        // secret, scope.
        val zohoAccountsSdk = IAMClientSDK.getInstance(appContext)
        zohoAccountsSdk.setConfig(
            accountsServer, accountsRedirectUrl, clientId, clientSecret, scopeOauth
        )
    }
}

/*
 * Implements IAMKit on the zohoaccounts OAuth2 SDK, getting the SDK each time through
 * IAMOAuth2SDK.a.a(context). Both initialize and presentAccountChooser write fields of the shared
 * IAMConfig.t, so they share that object's state. initialize fills in the client id, server,
 * redirect URL and scopes, then starts IAMOAuth2SDKImpl$init$1. Results reach callers through
 * OAuth2TokenCoroutineCallback, OAuth2AccountChooserCallback, or AuthSdkBridge and
 * SdkLogoutSubscriber with selector 1.
 */
package com.calvodex.sdp.ondemand.iam

import app.auth.AuthSdkBridge
import app.auth.SdkLogoutSubscriber

import android.app.Activity
import android.app.Application
import android.content.Context

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback
import com.calvodex.sdp.ondemand.login.activity.HandleRedirectActivity
import com.zoho.accounts.zohoaccounts.DBHelper
import com.zoho.accounts.zohoaccounts.IAMConfig
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDKImpl
import com.zoho.accounts.zohoaccounts.`IAMOAuth2SDKImpl$init$1`

import io.reactivex.internal.operators.single.SingleCreate

import java.util.Locale

import kotlin.coroutines.suspendCoroutine

object IAMOAuth2SdkImpl : IAMKit {

    override fun getOAuthTokenSingle(appContext: Context): SingleCreate<*> {
        return SingleCreate(AuthSdkBridge(appContext, 1))
    }

    override fun isLoggedIn(appContext: Context): Boolean {
        val iamOAuth2sdk = IAMOAuth2SDK.a.a(appContext)
        // The result of f() on the SDK instance is returned unchanged.
        return iamOAuth2sdk.f()
    }

    override fun isChinaRegion(appContext: Context): Boolean {
        return IAMOAuth2SDK.a.a(appContext).e()
    }

    override suspend fun getOAuthTokenSuspend(application: Application): String {
        // The coroutine suspends until OAuth2TokenCoroutineCallback resumes the continuation.
        return suspendCoroutine { continuation ->
            IAMOAuth2SDK.a.a(application)
                .b(OAuth2TokenCoroutineCallback(continuation))
        }
    }

    override fun revokeTokenSingle(application: Application): SingleCreate<*> {
        return SingleCreate(SdkLogoutSubscriber(application, 1))
    }

    override fun handleRedirect(
        appContext: HandleRedirectActivity,
        activity: HandleRedirectActivity,
    ) {
        IAMOAuth2SDK.a.a(appContext).d(activity)
    }

    override fun presentAccountChooser(
        appContext: Context,
        activity: Activity,
        iamTokenCallback: FetchOauthTokenCallback,
    ) {

        val params = HashMap<String, String>()
        // The login domain and the portal name both come from AppDelegate.appDelegate, read at
        // call time.
        params["login_domain"] = AppDelegate.appDelegate.domainUrl
        params["portal_name"] = AppDelegate.appDelegate.serviceName
        params["hide_signup"] = "true"

        // IAMConfig.t is shared, so these writes stay in place for later SDK calls; r gets the
        // accent color resolved through the context's theme.
        val config = IAMConfig.t
        config.l = true
        config.r = appContext.getColor(R.color.core_accent_color)
        config.m = true
        config.p = 1
        config.n = true

        val iamOAuth2sdk = IAMOAuth2SDK.a.a(appContext)
        // The chooser gets the activity rather than appContext, and its events reach
        // iamTokenCallback through OAuth2AccountChooserCallback.
        iamOAuth2sdk.i(activity, OAuth2AccountChooserCallback(iamTokenCallback), params)
    }

    override fun initialize(
        appContext: AppDelegate,
        clientId: String,
        accountsServer: String,
        accountsRedirectUrl: String,
        scopeOauth: String,
        clientSecret: String?,
    ) {

        // The cast throws ClassCastException if a.a returns some other IAMOAuth2SDK type; the
        // concrete instance is needed to build the init object.
        val oauth2sdk = IAMOAuth2SDK.a.a(appContext) as IAMOAuth2SDKImpl

        val config = IAMConfig.t

        // set client data
        config.a = clientId
        // Only the server is trimmed; clientId is stored exactly as given.
        config.c = accountsServer.trim()

        val callbackUrl = when {
            accountsRedirectUrl.endsWith("://") -> accountsRedirectUrl
            else -> "$accountsRedirectUrl://"
        }
        config.b = callbackUrl

        // set scope
        if (scopeOauth.trim().isNotEmpty()) {
            val scopes = "aaaserver.profile.read," +
                    "zohoprofile.userphoto.read," +
                    "zohoprofile.userphoto.update," +
                    "profile.userinfo.READ"
            // For example, " SDP.Requests.ALL " becomes
            // "sdp.requests.all,aaaserver.profile.read,zohoprofile.userphoto.read,zohoprofile.userphoto.update,profile.userinfo.read"
            // before it is passed to DBHelper.h.
            val mergedScopes = "${scopeOauth.trim().lowercase(Locale.ENGLISH)},${scopes.lowercase(Locale.ENGLISH)}"
            config.d = DBHelper.h(mergedScopes)
        } else {
            // A blank or all-whitespace scope uses only the four profile scopes, passed without
            // lowercasing, so profile.userinfo.READ keeps its case here.
            val defaultScope = "aaaserver.profile.read," +
                    "zohoprofile.userphoto.read,"+
                    "zohoprofile.userphoto.update,"+
                    "profile.userinfo.READ"
            config.d = DBHelper.h(defaultScope)
        }

        // The init object is built and started only after every config field above has been
        // written.
        val initImpl = `IAMOAuth2SDKImpl$init$1`(oauth2sdk)
        initImpl.start()
    }
}

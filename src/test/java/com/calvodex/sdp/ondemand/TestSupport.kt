package com.calvodex.sdp.ondemand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.net.Uri
import android.os.Bundle

import java.net.HttpURLConnection
import java.net.URL

import androidx.room.RoomDatabase

import com.calvodex.sdp.ondemand.iam.IAMKit
import com.calvodex.sdp.ondemand.iam.IAMKitException
import com.calvodex.sdp.ondemand.iam.IAMKitFactory
import com.calvodex.sdp.ondemand.login.activity.HandleRedirectActivity
import com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import standin.AccountsServer
import standin.ApiServer

/** The stand-in servers, started once for the tests. */
object StandIns {
    val accounts: AccountsServer by lazy { AccountsServer().start() }
    val api: ApiServer by lazy { ApiServer(accounts).start() }
}

val app: AppDelegate
    get() = RuntimeEnvironment.getApplication() as AppDelegate

/**
 * Starts the app afresh with these settings, the client-portal kit when portalId is given, pointed
 * at the stand-ins.
 */
fun restartApp(portalId: String? = null, safeClient: Boolean = false) {
    // Each test has its own app, where a device has one per process: the app's singletons start again.
    for ((owner, field) in listOf(
        "com.zoho.accounts.clientframework.DBHelper" to "database",
        "com.calvodex.sdp.ondemand.database.DatabaseManager" to "instance",
        "com.zoho.accounts.clientframework.DBHelper" to "instance",
        "com.zoho.accounts.clientframework.IAMClientSDKImpl" to "instance",
        "com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager" to "INSTANCE",
        "com.zoho.accounts.zohoaccounts.IAMOAuth2SDK" to "sdk",
        "androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory" to "sInstance",
    )) {
        val static = Class.forName(owner).getDeclaredField(field).apply { isAccessible = true }
        (static.get(null) as? RoomDatabase)?.close()
        static.set(null, null)
    }
    app.getSharedPreferences("sdp_preferences", Context.MODE_PRIVATE).edit()
        .putString("account_server", StandIns.accounts.url)
        .putString("domain_url", StandIns.api.url)
        .putBoolean("msp_client_portal", portalId != null)
        .putString("msp_iam_client_portal_id", portalId)
        .putBoolean("use_safe_client", safeClient)
        .commit()
    // A device answers an empty bundle when no restrictions are managed.
    shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
    AppDelegate::class.java.getDeclaredField("preferenceManager\$delegate").apply { isAccessible = true }
        .set(app, lazy { SdpPreferenceManager.getSdpPreferenceManager(app) })
    app.onCreate()
}

/** Signs in through the kit that the settings pick, as the login screen does. */
fun signIn(portalId: String?): IAMKit {
    restartApp(portalId)
    val kit = IAMKitFactory.create()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val outcome = mutableListOf<Any>()
    kit.presentAccountChooser(activity, activity, object : IAMKit.IAMTokenCallback {
        override fun onTokenFetchInitiated() {}
        override fun onTokenFetchComplete() { outcome += true }
        override fun onTokenFetchFailed(iamKitException: IAMKitException) { outcome += iamKitException }
    })
    idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
    val started = shadowOf(activity).nextStartedActivity
    val url = started.getStringExtra("com.zoho.accounts.url") ?: started.dataString!!
    Robolectric.buildActivity(HandleRedirectActivity::class.java, signInRedirect(url)).setup()
    idleUntil { outcome.isNotEmpty() }
    check(outcome == listOf<Any>(true)) { outcome.toString() }
    return kit
}

/** Gives the OAuth2 kit an access token that the accounts server never issued. */
fun forgeOAuth2Token() {
    app.getSharedPreferences("zohoaccounts-standin", Context.MODE_PRIVATE).edit()
        .putString("access_token", "forged").putLong("expiry", Long.MAX_VALUE / 2).commit()
}

/** What a browser does with the sign-in page: follows it to the redirect the app receives. */
fun signInRedirect(loginUrl: String): Intent {
    val connection = URL(loginUrl).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    val location = connection.getHeaderField("Location")
    connection.disconnect()
    return Intent(Intent.ACTION_VIEW, Uri.parse(location))
}

/** Runs the main looper until the background work it waits for has posted its result. */
fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun idleMain() = ShadowLooper.idleMainLooper()

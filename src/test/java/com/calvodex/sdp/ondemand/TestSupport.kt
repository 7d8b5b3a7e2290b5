package com.calvodex.sdp.ondemand

import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.net.Uri
import android.os.Bundle

import java.net.HttpURLConnection
import java.net.URL

import com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager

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
    for ((owner, field) in listOf(
        "com.zoho.accounts.clientframework.DBHelper" to "instance",
        "com.zoho.accounts.clientframework.IAMClientSDKImpl" to "instance",
        "com.calvodex.sdp.ondemand.preferences.SdpPreferenceManager" to "INSTANCE",
    )) {
        Class.forName(owner).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    for (owner in listOf("com.calvodex.sdp.ondemand.database.DatabaseManager", "com.zoho.accounts.zohoaccounts.IAMOAuth2SDK")) {
        val name = if (owner.endsWith("SDK")) "sdk" else "instance"
        Class.forName(owner).getDeclaredField(name).apply { isAccessible = true }.set(null, null)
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
    // The app's settings manager is made once per process on a device; here each test has its own app.
    AppDelegate::class.java.getDeclaredField("preferenceManager\$delegate").apply { isAccessible = true }
        .set(app, lazy { SdpPreferenceManager.getSdpPreferenceManager(app) })
    app.onCreate()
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

/*
 * Robolectric tests of IAMClientSDK's per-portal sign-in, token refresh, logout and database
 * migration, run against the StandIns.accounts server. setUp restarts the app for portal 70001.
 * chooserUrl starts the account chooser and returns the URL handed to ChromeTabActivity. redirect
 * feeds an intent to handleRedirect, and signIn chains the two through signInRedirect. Every
 * result reaches the shared callback, which appends errors and tokens to events in arrival order,
 * so tests read or remove its entries to check outcomes.
 */
package com.zoho.accounts.clientframework

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

import com.calvodex.sdp.ondemand.StandIns
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.iam.LogoutCallback
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.restartApp
import com.calvodex.sdp.ondemand.signInRedirect

import io.reactivex.Single

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClientFrameworkTest {
    /**
     * onStart appends nothing, so events holds only IAMErrorCodes and IAMToken values.
     */
    private val events = mutableListOf<Any>()
    private val callback = object : IAMTokenCallback {
        override fun onError(error: IAMErrorCodes) { events += error }
        override fun onStart() {}
        override fun onSuccess(token: IAMToken) { events += token }
    }
    private lateinit var sdk: IAMClientSDK

    @Before
    fun setUp() {
        restartApp(portalId = "70001")
        sdk = IAMClientSDK.getInstance(app)
    }

    private fun chooserUrl(): String {
        // 0xFF0091EA exceeds Int.MAX_VALUE, so Kotlin types it as Long and toInt wraps it to a
        // negative Int.
        sdk.presentAccountChooser(app, callback, hashMapOf("servicename" to "SDPOnDemand"), 0xFF0091EA.toInt())
        // The chooser activity starts asynchronously, so the test waits until Robolectric records
        // it before taking the intent.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ChromeTabActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("com.zoho.accounts.url")!!
    }

    private fun redirect(intent: Intent) {
        // handleRedirect reads the redirect from the activity's intent, so a created activity
        // carrying that intent is enough.
        sdk.handleRedirect(Robolectric.buildActivity(Activity::class.java, intent).create().get())
    }

    private fun signIn(): IAMToken {
        redirect(signInRedirect(chooserUrl()))
        idleUntil { events.isNotEmpty() }
        // Removing the token leaves events empty for the test's later assertions.
        return events.removeAt(0) as IAMToken
    }

    @Test
    fun chooserBuildsLoginUrlWithKeyPair() {
        val url = Uri.parse(chooserUrl())
        val prefs = app.getSharedPreferences("iam-internal-client-portal-oauthlib.properties", Context.MODE_PRIVATE)
        // The public half of the stored key pair travels in the URL, while the private half stays
        // only in preferences.
        assertEquals(prefs.getString("publickey", null), url.getQueryParameter("publickey"))
        assertNotNull(prefs.getString("privatekey", null))
        assertEquals("sdpondemand://", url.getQueryParameter("redirect_uri"))
        assertEquals("SDPOnDemand", url.getQueryParameter("servicename"))
        assertTrue(url.getQueryParameter("scope")!!.contains("SDPOnDemand.requests.ALL"))
        assertTrue(url.toString().startsWith(StandIns.accounts.url + "/oauth/v2/auth"))
    }

    @Test
    fun codeRedirectSavesUserAndToken() {
        val token = signIn()
        assertTrue(sdk.isLoggedIn("70001"))
        // Sign-in is per portal: 70002 stays signed out.
        assertFalse(sdk.isLoggedIn("70002"))
        val stored = DBHelper.database.getTokenDao().get("70001")!!
        assertEquals(stored.token, token.token)
        assertTrue(StandIns.accounts.isValidAccessToken(token.token))
    }

    @Test
    fun failedRedirectsReportTheirCodes() {
        // A chooser must be pending before a redirect can report to the callback.
        chooserUrl()
        redirect(Intent(Intent.ACTION_VIEW, Uri.parse("sdpondemand://?error=access_denied")))
        redirect(Intent(Intent.ACTION_VIEW, Uri.parse("sdpondemand://?scope_enhanced=true")))
        redirect(Intent())
        // An error parameter maps by name (access_denied), a redirect with neither code nor error
        // gives no_user, and an intent with no data gives nodata, one event per redirect in order.
        assertEquals(listOf(IAMErrorCodes.access_denied, IAMErrorCodes.no_user, IAMErrorCodes.nodata), events)
    }

    @Test
    fun userClosingTheTabCancels() {
        val intent = Intent(app, ChromeTabActivity::class.java).putExtra("com.zoho.accounts.url", chooserUrl())
        val tab = Robolectric.buildActivity(ChromeTabActivity::class.java, intent).setup()
        assertEquals(Intent.ACTION_VIEW, shadowOf(tab.get()).nextStartedActivity.action)
        // Pausing and resuming with no redirect in between counts as the user closing the tab,
        // which reports user_cancelled and finishes the activity.
        tab.pause().resume()
        assertEquals(listOf(IAMErrorCodes.user_cancelled), events)
        assertTrue(tab.get().isFinishing)
    }

    @Test
    fun tokenIsRefreshedWhenItExpiresWithinAMinute() {
        val token = signIn()
        sdk.getToken("70001", callback)
        // No idling is needed here, because a still-valid token reaches the callback before
        // getToken returns.
        val cached = events.removeAt(0) as IAMToken
        assertEquals(token.token, cached.token)
        // Time left, as sign-in gives it
        assertTrue(cached.expiry in 1..token.expiry)
        val dao = DBHelper.database.getTokenDao()
        // An expiry 30000 ms ahead falls inside the one-minute margin, so the next getToken must
        // refresh.
        dao.updateToken("70001", "scope", System.currentTimeMillis() + 30000, token.token)
        sdk.getToken("70001", callback)
        idleUntil { events.isNotEmpty() }
        val refreshed = events[0] as IAMToken
        assertNotEquals(token.token, refreshed.token)
        assertEquals(refreshed.token, dao.get("70001")!!.token)
        // The refreshed token is stored for the portal, and its time left is at most 3600000 ms,
        // one hour.
        assertTrue(refreshed.expiry in 1..3600000L)
    }

    @Test
    fun tokenOfAPortalNotSignedInFails() {
        sdk.getToken("70002", callback)
        // An unknown portal fails with no_user before getToken returns.
        assertEquals(listOf<Any>(IAMErrorCodes.no_user), events)
    }

    private fun logout(): Result<String> {
        // logoutUser reports through LogoutCallback to the Single's emitter; blockingGet throws on
        // failure, and runCatching turns that throw into a failed Result.
        val single = Single.create<String> { sdk.logoutUser("70001", LogoutCallback(it)) }
        return runCatching { single.blockingGet() }
    }

    @Test
    fun logoutRevokesAndClears() {
        val token = signIn()
        assertEquals("success", logout().getOrThrow())
        assertFalse(sdk.isLoggedIn("70001"))
        assertFalse(StandIns.accounts.isValidAccessToken(token.token))
        // A second logout fails because no user is left.
        assertTrue(logout().isFailure)
    }

    @Test
    fun logoutFailsWhenTheServerRefusesTheRevoke() {
        signIn()
        val dao = DBHelper.database.getTokenDao()
        // The portal's stored row is inserted again with a refresh token that the server will not
        // accept for revocation.
        dao.insert(dao.get("70001")!!.apply { refreshToken = "unknown" })
        assertTrue(logout().isFailure)
        // Even when the revoke is refused, the user ends up signed out.
        assertFalse(sdk.isLoggedIn("70001"))
    }

    @Test
    fun versionOneDatabaseMigratesKeepingTheLatestToken() {
        // Clearing the singleton through reflection makes the next getInstance open the hand-built
        // file.
        DBHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val file = app.getDatabasePath("iam-internal-client-portal-oauthlib.db").apply { parentFile!!.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE APPUSER (portalId TEXT NOT NULL, CLIENT_ID TEXT, CLIENT_SECRET TEXT, PRIMARY KEY(portalId))")
            db.execSQL("CREATE TABLE IAMOAuthTokens (portalId TEXT NOT NULL, token TEXT NOT NULL, refreshToken TEXT, scopes TEXT, expiry INTEGER NOT NULL)")
            db.execSQL("INSERT INTO APPUSER VALUES ('70001', 'id', 'secret')")
            // Two token rows for one portal: 'old' with expiry 1000 and 'new' with expiry 2000.
            db.execSQL("INSERT INTO IAMOAuthTokens VALUES ('70001', 'old', 'r1', 's', 1000), ('70001', 'new', 'r2', 's', 2000)")
            // Version 1 makes opening run the migrations up to version 3.
            db.version = 1
        }
        DBHelper.getInstance(app)
        // Only 'new', the later row with the larger expiry, remains for 70001 after migration.
        assertEquals("new", DBHelper.database.getTokenDao().get("70001")!!.token)
        assertEquals(3, DBHelper.database.openHelper.readableDatabase.version)
    }
}

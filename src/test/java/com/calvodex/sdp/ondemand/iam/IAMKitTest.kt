/*
 * Exercises both IAM kits that IAMKitFactory can hand out: signing in, fetching the token header
 * through the RxJava and suspend calls, revoking, a refused refresh, and the China-region check.
 * Rx results are collected with await, which subscribes a TestObserver and pumps the main looper
 * until a value or an error arrives.
 */
package com.calvodex.sdp.ondemand.iam

import android.database.sqlite.SQLiteDatabase

import com.calvodex.sdp.ondemand.StandIns
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.restartApp
import com.calvodex.sdp.ondemand.signIn
import com.calvodex.sdp.ondemand.utils.IAMClientPortalResponseException
import com.zoho.accounts.clientframework.IAMErrorCodes

import io.reactivex.Single
import io.reactivex.observers.TestObserver

import java.util.TimeZone

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IAMKitTest {
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> await(single: Single<*>): TestObserver<T> {
        val observer = (single as Single<T>).test()
        // Values and errors are summed so that the wait ends on either outcome.
        idleUntil { observer.valueCount() + observer.errorCount() > 0 }
        return observer
    }

    @Test
    fun eitherKitGivesTokensAndLogsOut() {
        // The first round uses the client-portal kit and the second the OAuth2 kit; signIn
        // restarts the app for each round.
        for (portalId in listOf("70001", null)) {
            val kit = signIn(portalId)
            assertTrue(kit.isLoggedIn(app))
            val header = await<String>(kit.getOAuthTokenSingle(app)).values()[0]
            // After the Zoho-oauthtoken prefix is removed, the accounts server must recognize the
            // remaining token as valid.
            assertTrue(StandIns.accounts.isValidAccessToken(header.removePrefix("Zoho-oauthtoken ")))
            assertEquals(header, runBlocking { kit.getOAuthTokenSuspend(app) })
            assertEquals("success", await<String>(kit.revokeTokenSingle(app)).values()[0])
            assertFalse(kit.isLoggedIn(app))
            assertFalse(StandIns.accounts.isValidAccessToken(header.removePrefix("Zoho-oauthtoken ")))
            // A second revoke, made after logging out, is expected to end in exactly one error.
            assertTrue(await<String>(kit.revokeTokenSingle(app)).errorCount() == 1)
        }
    }

    @Test
    fun aRefusedRefreshArrivesAsAClientPortalException() {
        val kit = signIn("70001")
        // Editing the client-portal token table directly leaves an expired token with a refresh
        // token the server refuses, so the next fetch has to refresh and fail with invalid_grant.
        SQLiteDatabase.openDatabase(app.getDatabasePath("iam-internal-client-portal-oauthlib.db").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("UPDATE IAMOAuthTokens SET refreshToken = 'revoked', expiry = 0") }
        val error = await<String>(kit.getOAuthTokenSingle(app)).errors()[0] as IAMClientPortalResponseException
        assertEquals(IAMErrorCodes.invalid_grant, error.errorCode)
    }

    @Test
    fun chinaRegionByTimeZoneThenCountryThenLanguage() {
        restartApp("70001")
        val kit = IAMKitFactory.create()
        val zone = TimeZone.getDefault()
        try {
            // The Shanghai time zone alone is expected to make isChinaRegion true.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            assertTrue(kit.isChinaRegion(app))
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
            // Under a non-China zone, the country decides, and for zh-rHK the language does; each
            // qualifiers string also labels its own assertion.
            for ((qualifiers, china) in listOf("en-rUS" to false, "en-rCN" to true, "zh-rHK" to true)) {
                RuntimeEnvironment.setQualifiers(qualifiers)
                assertEquals(qualifiers, china, kit.isChinaRegion(app))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
        // Restarting without a portal id switches to the OAuth2 kit, which is expected to answer
        // false even though zh-rHK is still the last qualifiers set.
        restartApp()
        assertFalse(IAMKitFactory.create().isChinaRegion(app))
    }
}

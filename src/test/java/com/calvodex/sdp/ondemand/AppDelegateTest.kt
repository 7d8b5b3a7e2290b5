/*
 * Checks, under Robolectric, what AppDelegate sets up when it starts and what it keeps in its
 * preferences. It covers which IAM kit IAMKitFactory hands out, the values IAMConfig takes from
 * the account_server setting, and portal, filter and calendar settings read back after a restart.
 * It also covers per-portal encryption data and request fields in the Room database, image loading
 * through Coil's singleton loader, and Apptics startup. Several tests begin with restartApp, which
 * writes the shared sdp_preferences file, clears the app's singletons and calls onCreate again, so
 * their assertions read what a fresh start derived from those preferences.
 */
package com.calvodex.sdp.ondemand

import android.content.Context
import android.graphics.Bitmap

import androidx.appcompat.app.AppCompatDelegate

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult

import com.calvodex.sdp.ondemand.database.DatabaseManager
import com.calvodex.sdp.ondemand.iam.IAMClientPortalSdkImpl
import com.calvodex.sdp.ondemand.iam.IAMKitFactory
import com.calvodex.sdp.ondemand.iam.IAMOAuth2SdkImpl
import com.calvodex.sdp.ondemand.msp.CustomersListResponse
import com.calvodex.sdp.ondemand.requests.listing.RequestDynamicFieldValues
import com.sun.net.httpserver.HttpServer
import com.zoho.accounts.zohoaccounts.IAMConfig
import com.zoho.apptics.common.Apptics
import com.zoho.apptics.core.AppticsModule

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class AppDelegateTest {
    @Test
    fun kitAndClientIdFollowTheSettings() {
        // A portal id makes restartApp set msp_client_portal, so the factory is expected to return
        // the client-portal kit object, and the header info must start with the app name followed
        // by a slash.
        restartApp(portalId = "70001")
        assertSame(IAMClientPortalSdkImpl, IAMKitFactory.create())
        assertTrue(app.headerInfo.startsWith(app.getString(R.string.app_name) + "/"))
        // Each pair is an account server and the value IAMConfig.t.a is expected to hold after
        // onCreate; the third server carries padding spaces, and the IAMConfig.t.c check expects
        // them trimmed.
        for ((server, clientId) in listOf("https://accounts.local.test" to "<LOCAL_CLIENT_ID>", "https://csez.test" to "<CSEZ_CLIENT_ID>", " https://accounts.test " to "<CLIENT_ID>")) {
            // commit writes synchronously, so the onCreate on the next line already reads the new
            // server, and turning msp_client_portal off is what selects the OAuth2 kit.
            app.getSharedPreferences("sdp_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("msp_client_portal", false).putString("account_server", server).commit()
            app.onCreate()
            assertSame(IAMOAuth2SdkImpl, IAMKitFactory.create())
            assertEquals(clientId, IAMConfig.t.a)
            assertEquals(server.trim(), IAMConfig.t.c)
        }
        // IAMConfig.t.d is checked only at its two ends, so the entries between the first and last
        // are not pinned by this test.
        assertTrue(IAMConfig.t.d.startsWith("sdpondemand.requests.all,"))
        assertTrue(IAMConfig.t.d.endsWith(",profile.userinfo.read"))
    }

    @Test
    fun settingsOutliveARestart() {
        restartApp()
        app.setCurrentPortal("1", "IT Desk", "itdesk", "")
        // A blank change filter id is stored here, and the assertion after the restart expects
        // changeFilterId to read back as "0".
        app.setChangeFilter(" ", "All changes")
        app.setAssetCustomFilter("7", "Laptops")
        app.setRequestFilter("5", "Open", "open_requests")
        app.setTaskFilter("9", "Mine")
        app.setPushNotificationsRegistered(true)
        // The empty notification_instance_id is written straight to preferences; after the
        // restart, getNotificationInstanceId is expected to give null rather than the empty
        // string.
        app.getSharedPreferences("sdp_preferences", Context.MODE_PRIVATE).edit()
            .putString("notification_instance_id", "").putInt("theme_mode", AppCompatDelegate.MODE_NIGHT_YES)
            .putBoolean("sync_calendar", true).putInt("calendar_sync_frequency", 2).putInt("event_reminder_time", 15).commit()
        // The second restart clears the singletons again, so every value asserted below has to
        // come from the preferences file and the database, not from memory.
        restartApp()
        assertEquals(listOf("1", "IT Desk", "itdesk"), listOf(app.currentPortalId, app.currentPortalDisplayName, app.currentPortalName))
        assertEquals(listOf("0", "7", "5", "Open", "open_requests", "9"),
            listOf(app.changeFilterId, app.assetCustomFilterId, app.requestFilterId, app.requestFilterName, app.requestFilterInternalName, app.getTaskFilterId()))
        assertNull(app.getNotificationInstanceId())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, app.themeMode)
        // The stored theme mode is also expected to have been applied to AppCompatDelegate's
        // default night mode while onCreate ran.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(app.isSyncCalendarEnabled() && app.getCalendarSyncFrequency() == 2 && app.getEventReminderTime() == 15)
        // With theme_mode removed, themeMode is expected to fall back to MODE_NIGHT_FOLLOW_SYSTEM,
        // read without any restart.
        app.getSharedPreferences("sdp_preferences", Context.MODE_PRIVATE).edit().remove("theme_mode").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, app.themeMode)
    }

    @Test
    fun portalKeysAndRequestFieldsAreKeptPerPortal() {
        restartApp()
        app.setCurrentPortal("1", "IT Desk", "itdesk", "")
        // A portal that has just been set has no encryption data yet, so isClientEncrypted starts
        // false.
        assertFalse(app.isClientEncrypted())
        app.setCurrentPortalEncryptionData("secret-key", "enc-1", true)
        assertTrue(app.isClientEncrypted())
        assertEquals("secret-key", app.encryptionKey)
        // The encryption id is looked up in the Room database by the portal name itdesk, not by
        // the portal id "1".
        val keys = DatabaseManager.getInstance(app)!!.encryptionKeyDao()
        assertEquals("enc-1", keys.getKeys("itdesk")!!.encryptionId)
        app.setRequestFilter("5", "Open", "open_requests")
        // Before anything is saved, the dynamic field values are expected to mirror the filter
        // just set, combined with the current portal id.
        assertEquals(RequestDynamicFieldValues("1", "5", "Open", "open_requests"), app.getRequestDynamicFieldValues())
        // Once values are saved explicitly, the later setRequestFilter is expected to leave them
        // alone, so filterName stays Closed.
        app.saveRequestDynamicFieldValues(RequestDynamicFieldValues("1", "8", "Closed", "closed"))
        app.setRequestFilter("6", "Other", "other")
        assertEquals("Closed", app.getRequestDynamicFieldValues().filterName)
        // The database file is expected in noBackupFilesDir under the name sdp-ondemand.db.
        assertTrue(File(app.noBackupFilesDir, "sdp-ondemand.db").exists())
    }

    @Test
    fun selectedCustomerIsKept() {
        // No restart here: the customer is set and read back in the same process, and the two
        // Customer values are compared by equality.
        app.setSelectedCustomer(CustomersListResponse.Customer("c-3"))
        assertEquals("c-3", app.getSelectedCustomerId())
        assertEquals(CustomersListResponse.Customer("c-3"), app.getSelectedCustomer())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imagesLoadOverTheNetwork() {
        // A 4 by 3 ARGB bitmap is PNG-encoded in memory; the NATIVE graphics mode makes
        // Robolectric encode and decode real image data.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system pick a free loopback port, which is read back from server.address
        // to build the URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The handler sends the exact body length in the headers before writing the bytes, then
        // closes the stream, which ends the exchange.
        server.createContext("/logo.png") { it.responseHeaders.add("Content-Type", "image/png"); it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        server.start()
        // runBlocking waits for Coil's execute to finish, and the server is stopped only after the
        // result is in hand.
        val result = runBlocking { SingletonImageLoader.get(app).execute(ImageRequest.Builder(app).data("http://127.0.0.1:${server.address.port}/logo.png").build()) }
        server.stop(0)
        assertTrue(result is SuccessResult)
        // A width of 4 shows that the downloaded PNG was actually decoded, not merely that some
        // result came back.
        assertEquals(4, (result as SuccessResult).image.width)
    }

    @Test
    fun appticsStartsWithTheAppStyles() {
        // Without a restart, Apptics is expected to hold this same application object from the
        // app's own start.
        assertSame(app, Apptics.application)
        // AppticsModule.q and AppticsModule.r are compared with the light and dark Apptics theme
        // styles, in that order.
        assertEquals(listOf(R.style.Theme_SdpOnDemand_Apptics, R.style.Theme_SdpOnDemand_Apptics_Dark), listOf(AppticsModule.q, AppticsModule.r))
    }
}

/*
 * Opens PortalsActivity after signIn and checks the portal list, the make-default button, opening
 * a portal, and error states. open records every networkState value of the activity's view model.
 * row measures and lays out the RecyclerView at a fixed 720 by 1280 so its child rows exist to be
 * read and clicked.
 */
package com.calvodex.sdp.ondemand.portals

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.portals.ui.PortalDefaultClickListener

import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.apiservice.NetworkState
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.baseactivity.DashboardActivity
import com.calvodex.sdp.ondemand.forgeOAuth2Token
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.portals.activity.PortalsActivity
import com.calvodex.sdp.ondemand.portals.model.PortalsListResponse
import com.calvodex.sdp.ondemand.signIn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalsTest {
    private fun open(intent: Intent? = null): Pair<PortalsActivity, MutableList<NetworkState<*>>> {
        val activity = Robolectric.buildActivity(PortalsActivity::class.java, intent).setup().get()
        val states = mutableListOf<NetworkState<*>>()
        // observeForever records without a lifecycle owner, so states keeps every value in the
        // order it was posted.
        activity.getPortalsViewModel().networkState.observeForever { states += it }
        return activity to states
    }

    private fun row(activity: PortalsActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.rvPortals)
        // Measuring and laying out by hand creates the rows, and position indexes laid-out
        // children, which match list positions while every row fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        return list.getChildAt(position)
    }

    @Test
    fun portalsAreListedOpenedAndMadeDefault() {
        signIn("70001")
        val (activity) = open()
        // Two portals are expected, with itdesk first and already the default, so its make-default
        // button starts disabled.
        idleUntil { activity.adapter.itemCount == 2 }
        assertEquals("HR Desk", row(activity, 1).findViewById<TextView>(R.id.tvPortalName).text)
        assertFalse(row(activity, 0).findViewById<View>(R.id.btnMakeDefault).isEnabled)
        row(activity, 1).findViewById<View>(R.id.btnMakeDefault).performClick()
        // Making hrdesk the default is awaited in two steps: first the stored default_portal_name,
        // then the list item refreshed with isDefault.
        idleUntil { app.getSharedPreferences("sdp_preferences", 0).getString("default_portal_name", "") == "hrdesk" }
        idleUntil { activity.adapter.currentList[1].isDefault }
        assertFalse(row(activity, 1).findViewById<View>(R.id.btnMakeDefault).isEnabled)
        assertTrue(row(activity, 0).findViewById<View>(R.id.btnMakeDefault).isEnabled)
        // Clicking a row sets currentPortalName and starts DashboardActivity at once; the portal
        // details, with the encryption data, arrive afterwards.
        row(activity, 0).performClick()
        assertEquals("itdesk", app.currentPortalName)
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        idleUntil { activity.getPortalsViewModel().portalDetails.value != null }
        assertTrue(app.isClientEncrypted())
        assertEquals("k3y-itdesk", app.encryptionKey)
        // Opened with the login extra, the client-portal flow enters the default portal, now
        // hrdesk, without any click.
        val (fromLogin) = open(loginIntent())
        idleUntil { app.currentPortalName == "hrdesk" }
        assertEquals(DashboardActivity::class.java.name, shadowOf(fromLogin).nextStartedActivity.component!!.className)
    }

    private fun loginIntent() = Intent(app, PortalsActivity::class.java).putExtra("login_to_portal_if_client_portal", true)

    @Test
    fun oauth2SignInListsThePortals() {
        signIn(null)
        val (activity) = open(loginIntent())
        idleUntil { activity.adapter.itemCount == 2 }
        // With the OAuth2 kit, the login extra starts nothing and the list is simply shown.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutNetworkNothingRuns() {
        signIn(null)
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val (activity, states) = open()
        idleUntil { states.isNotEmpty() }
        // The listener is built directly because no rows exist, and its outcome is seen only
        // through networkState.
        PortalDefaultClickListener(activity, PortalsListResponse.Portal("2", "hrdesk", "HR Desk", null, false), 0).onClick(View(activity))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val error = NetworkState.Error(app.getString(R.string.network_unavailable))
        assertEquals(listOf(error, error), states)
        assertEquals(0, activity.adapter.itemCount)
    }

    @Test
    fun aRefusedTokenShowsTheError() {
        signIn(null)
        // The forged token is refused, so the last recorded state is expected to be an error
        // mentioning 401.
        forgeOAuth2Token()
        val (_, states) = open()
        idleUntil { states.lastOrNull() is NetworkState.Error }
        assertTrue((states.last() as NetworkState.Error).message!!.contains("401"))
    }
}

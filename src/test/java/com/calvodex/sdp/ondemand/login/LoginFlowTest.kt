/*
 * Drives LoginActivity through sign-in: login types a domain and presses the button,
 * signInRedirect follows the sign-in page, and the redirect goes to HandleRedirectActivity as a
 * browser would deliver it. The tests cover both kits, the notification permission prompt, error
 * redirects, a bad or insecure domain, and a server URL taken from managed restrictions. Results
 * are read from started intents, dialogs, toasts and the activity's views.
 */
package com.calvodex.sdp.ondemand.login

import android.content.ComponentName
import android.content.Intent
import android.content.RestrictionsManager
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.calvodex.sdp.ondemand.R
import com.calvodex.sdp.ondemand.StandIns
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.idleMain
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.login.activity.HandleRedirectActivity
import com.calvodex.sdp.ondemand.login.activity.LoginActivity
import com.calvodex.sdp.ondemand.portals.activity.PortalsActivity
import com.calvodex.sdp.ondemand.restartApp
import com.calvodex.sdp.ondemand.signInRedirect
import com.calvodex.sdp.ondemand.utils.ZAEvents
import com.zoho.accounts.clientframework.ChromeTabActivity
import com.zoho.accounts.zohoaccounts.IAMConfig
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.apptics.feedback.ui.IZAFeedbackActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * Each call to login replaces this, so later assertions always look at the most recent login
     * screen.
     */
    private lateinit var activity: LoginActivity

    private fun login(domain: String = StandIns.api.url): Intent? {
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.binding.etDomainUrl.setText(domain)
        activity.binding.btnLogin.performClick()
        idleMain()
        // With the client-portal kit, the chooser starts only after background work, so the loop
        // waits for it before the intent is taken.
        if (app.mspClientPortal) idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so a later call sees only activities
        // started after it; null means nothing was started.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Collects the text of every TextView under the view, depth first, buttons included, so shown
     * messages can be searched.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The finished condition defaults to the login screen finishing, but a caller can stop
     * earlier, for example once a dialog shows.
     */
    private fun signInOnScreen(finished: () -> Boolean = { activity.isFinishing }) {
        val chooser = login()!!
        // The client-portal kit opens its sign-in page in ChromeTabActivity and passes the page
        // URL in an extra.
        assertEquals(ChromeTabActivity::class.java.name, chooser.component!!.className)
        Robolectric.buildActivity(HandleRedirectActivity::class.java, signInRedirect(chooser.getStringExtra("com.zoho.accounts.url")!!)).setup()
        idleUntil(condition = finished)
    }

    @Test
    fun clientPortalSignInOpensPortals() {
        restartApp(portalId = "70001")
        // The event list is cleared first so that it holds only what this sign-in logs.
        AppticsEvents.events.clear()
        signInOnScreen()
        val portals = shadowOf(activity).nextStartedActivity
        assertEquals(PortalsActivity::class.java.name, portals.component!!.className)
        // This extra is the one PortalsTest uses to make the client-portal flow enter a portal
        // without a click.
        assertTrue(portals.getBooleanExtra("login_to_portal_if_client_portal", false))
        assertEquals(StandIns.api.url, app.domainUrl)
        assertEquals(listOf(ZAEvents.Login.LoginEvent), AppticsEvents.events)
        // The manifest is expected to declare ChromeTabActivity with the singleTop launch mode.
        val tab = app.packageManager.getActivityInfo(ComponentName(app, ChromeTabActivity::class.java), 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, tab.launchMode)
    }

    @Test
    fun notificationPermissionIsAskedBeforeThePortals() {
        val notifications = "android.permission.POST_NOTIFICATIONS"
        restartApp(portalId = "70001")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(notifications, true)
        // An installed package named com.google.android.gms and a rationale flag set to true are
        // what this test needs for an explaining dialog to appear before the request; its positive
        // button then leads to the actual permission request.
        signInOnScreen { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(notifications), request.requestedPermissions.toList())
        // Denying the permission still finishes the login screen, but
        // push_notifications_registered stays false.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(notifications), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
        assertFalse(app.getSharedPreferences("sdp_preferences", 0).getBoolean("push_notifications_registered", false))
        // On the second pass the permission is already granted, so registration is expected to be
        // recorded and PortalsActivity to open.
        shadowOf(app).grantPermissions(notifications)
        signInOnScreen()
        assertTrue(app.getSharedPreferences("sdp_preferences", 0).getBoolean("push_notifications_registered", false))
        assertEquals(PortalsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun oauth2SignInOpensPortals() {
        restartApp()
        val page = login()!!
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("sdpondemand://", IAMConfig.t.b)
        val redirect = signInRedirect(page.dataString!!)
        Robolectric.buildActivity(HandleRedirectActivity::class.java, redirect).setup()
        idleUntil { activity.isFinishing }
        assertEquals(PortalsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Delivering the same redirect again must be ignored: the late activity finishes, nothing
        // new starts, and no text starting with invalid appears on the login screen.
        val late = Robolectric.buildActivity(HandleRedirectActivity::class.java, redirect).setup().get()
        // The sleep gives the background handling of the repeated redirect time to post back
        // before the main looper is idled.
        Thread.sleep(500)
        idleMain()
        assertTrue(late.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertFalse(texts(activity.binding.parentLay).any { it.startsWith("invalid") })
    }

    @Test
    fun failedSignInUnlocksTheFormAndShowsTheError() {
        restartApp(portalId = "70001")
        login()
        // An access_denied error redirect is expected to re-enable the login button, show the
        // error text and keep the screen open.
        Robolectric.buildActivity(HandleRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("sdpondemand://?error=access_denied"))).setup()
        idleMain()
        assertTrue(activity.binding.btnLogin.isEnabled)
        assertTrue(texts(activity.binding.parentLay).contains("access_denied"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun userFeedbackFailureOpensFeedback() {
        restartApp()
        login()
        // The user_feedback error takes its own path and opens the Apptics feedback screen.
        Robolectric.buildActivity(HandleRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("sdpondemand://?error=user_feedback"))).setup()
        idleMain()
        assertEquals(IZAFeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun badDomainShowsAToast() {
        restartApp()
        // An unparseable domain starts nothing and shows the invalid_domain_url toast instead.
        assertEquals(null, login("not a domain"))
        assertEquals(app.getString(R.string.invalid_domain_url), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notSecureDomainAsksFirst() {
        // use_safe_client set to true makes the first login stop at a confirmation dialog instead
        // of starting sign-in.
        restartApp(safeClient = true)
        assertEquals(null, login())
        val no = ShadowDialog.getLatestDialog() as AlertDialog
        // Declining must leave the form usable, with the button visible and the domain field
        // enabled.
        no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(activity.binding.btnLogin.visibility == View.VISIBLE && activity.binding.tilDomainUrl.isEnabled)
        // The second attempt shows the dialog again; accepting it is expected to turn
        // use_safe_client off and open the sign-in page as a VIEW intent.
        activity.binding.btnLogin.performClick()
        idleMain()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertFalse(app.preferenceManager.getPrefUseSafeClient())
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun managedServerUrlFillsTheDomain() {
        restartApp()
        // ServerURLString from the managed app restrictions is expected to prefill the domain
        // field as soon as the login screen is created.
        val restrictions = Bundle().apply { putString("ServerURLString", "https://desk.example.test") }
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(restrictions)
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("https://desk.example.test", activity.binding.etDomainUrl.text.toString())
    }
}

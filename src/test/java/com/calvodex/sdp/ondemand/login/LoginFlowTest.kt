package com.calvodex.sdp.ondemand.login

import com.calvodex.sdp.ondemand.StandIns
import com.calvodex.sdp.ondemand.app
import com.calvodex.sdp.ondemand.idleUntil
import com.calvodex.sdp.ondemand.login.activity.HandleRedirectActivity
import com.calvodex.sdp.ondemand.login.activity.LoginActivity
import com.calvodex.sdp.ondemand.portals.activity.PortalsActivity
import com.calvodex.sdp.ondemand.restartApp
import com.calvodex.sdp.ondemand.signInRedirect
import com.zoho.accounts.clientframework.ChromeTabActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    @Test
    fun clientPortalSignInOpensPortals() {
        restartApp(portalId = "70001")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.binding.etDomainUrl.setText(StandIns.api.url)
        activity.binding.btnLogin.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(ChromeTabActivity::class.java.name, chooser.component!!.className)
        val redirect = signInRedirect(chooser.getStringExtra("com.zoho.accounts.url")!!)
        Robolectric.buildActivity(HandleRedirectActivity::class.java, redirect).setup()
        idleUntil { activity.isFinishing }
        assertEquals(PortalsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(app.preferenceManager.getPrefDomainUrl() == StandIns.api.url)
    }
}

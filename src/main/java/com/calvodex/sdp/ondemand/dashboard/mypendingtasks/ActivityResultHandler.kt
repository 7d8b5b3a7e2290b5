package com.calvodex.sdp.ondemand.dashboard.mypendingtasks

import androidx.activity.result.ActivityResultCallback

import com.calvodex.sdp.ondemand.login.activity.LoginActivity

/**
 * Kind 6 is the notification permission's answer: granted registers for push, denied opens the
 * portals.
 */
class ActivityResultHandler(private val activity: LoginActivity, private val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        if (granted) {
            activity.viewModel.registerNotifications()
        } else {
            activity.openPortals()
        }
    }
}

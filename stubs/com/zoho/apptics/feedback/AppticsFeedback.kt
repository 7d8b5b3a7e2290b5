/*
 * Stand-in for the analytics SDK's feedback (see common/Apptics.kt): its two settings, and the
 * call that opens the feedback screen.
 */
package com.zoho.apptics.feedback

import android.app.Activity
import android.content.Intent

import com.zoho.apptics.feedback.ui.IZAFeedbackActivity

object AppticsFeedback {
    var l: Boolean = true
    var i: Boolean = true

    /** Opens the feedback screen; the second argument is the feedback type. */
    fun b(activity: Activity, type: String) {
        activity.startActivity(Intent(activity, IZAFeedbackActivity::class.java).putExtra("type", type))
    }
}

package com.calvodex.sdp.ondemand.requests.addrequest.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The new request form's field and form rules.
 */
class RequestFafrViewModel : ViewModel() {
    val fafrManager = FafrManager()

    /** Runs the rules; path is the form field they act on. */
    class FafrManager {
        var path = ""
            private set

        fun updatePath(path: String) {
            this.path = path
        }
    }
}

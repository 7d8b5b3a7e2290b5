/*
 * Stand-in for the maker's analytics SDK (com.zoho.apptics), which cannot be had here: a plain
 * replacement with the members the app calls, under the names it calls them by. It keeps what it
 * is given in memory and sends nothing.
 */
package com.zoho.apptics.common

import android.app.Application

object Apptics {
    var application: Application? = null

    /** Starts the SDK for the app. */
    fun b(application: Application) {
        this.application = application
    }
}

object AppticsUser {
    var userId: String? = null

    /** Sets the signed-in user. */
    fun b(userId: String) {
        this.userId = userId
    }
}

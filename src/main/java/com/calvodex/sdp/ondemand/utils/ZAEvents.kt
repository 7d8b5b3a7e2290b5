package com.calvodex.sdp.ondemand.utils

/**
 * The analytics events the app sends.
 */
object ZAEvents {
    enum class Login {
        LoginEvent,
    }
}

@file:JvmName("IAMKitFactory")

package com.calvodex.sdp.ondemand.iam

import com.calvodex.sdp.ondemand.AppDelegate

/**
 * Reads mspClientPortal on every call, so AppDelegate.instance must be set up first.
 */
fun create(): IAMKit {
    return if (AppDelegate.instance.mspClientPortal) {
        IAMClientPortalSdkImpl
    } else {
        IAMOAuth2SdkImpl
    }
}

package com.calvodex.sdp.ondemand.iam

import com.calvodex.sdp.ondemand.AppDelegate

object IAMKitFactory {
    /**
     * Reads mspClientPortal on every call, so AppDelegate.appDelegate must be set up first.
     */
    fun create(): IAMKit {
        return if (AppDelegate.appDelegate.mspClientPortal) {
            IAMClientPortalSdkImpl
        } else {
            IAMOAuth2SdkImpl
        }
    }
}

package com.calvodex.sdp.ondemand.utils

import android.content.Context
import android.content.pm.PackageManager

object SDPUtil {
    /**
     * Push notifications come through Google Play services, so the device must have them.
     */
    @JvmStatic
    fun isPushNotificationSupported(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/*
 * Reads a string from the app's private shared-preferences file, returning null when the key is
 * absent or the context is null.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

import androidx.annotation.Nullable;

class PrefHelper {
    @Nullable
    public static String getPref(Context mContext, String key) {
        try {
            return mContext.getSharedPreferences("iam-internal-client-portal-oauthlib.properties",
                    Context.MODE_PRIVATE).getString(key, null);
        } catch (NullPointerException npe) {
            return null;
        }
    }
}

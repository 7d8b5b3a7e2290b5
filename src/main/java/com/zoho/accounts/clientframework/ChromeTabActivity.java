package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens the login URL in a custom tab. When the user closes the tab this activity comes back with
 * isUserClosing still set, and the sign-in ends as cancelled; a redirect restarts it with
 * isUserClosing false, and it closes.
 */
public class ChromeTabActivity extends Activity {
    public boolean isUserClosing = true;
    private boolean tabOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IAMClientSDKImpl.chromeTabActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!tabOpened) {
            tabOpened = true;
            int color = getIntent().getIntExtra("com.zoho.accounts.color", 0);
            new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(color).build())
                    .build()
                    .launchUrl(this, Uri.parse(getIntent().getStringExtra("com.zoho.accounts.url")));
        } else if (isUserClosing) {
            if (IAMClientSDKImpl.accountChooserCallback != null) {
                IAMClientSDKImpl.accountChooserCallback.onError(IAMErrorCodes.user_cancelled);
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isUserClosing = intent.getBooleanExtra("isUserClosing", true);
        if (!isUserClosing) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (IAMClientSDKImpl.chromeTabActivity == this) {
            IAMClientSDKImpl.chromeTabActivity = null;
        }
    }
}

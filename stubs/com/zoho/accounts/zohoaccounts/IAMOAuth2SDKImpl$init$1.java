/*
 * Stand-in for the OAuth2 sign-in SDK's start-up thread (see IAMOAuth2SDK.kt): reads the stored
 * user off the main thread.
 */
package com.zoho.accounts.zohoaccounts;

public class IAMOAuth2SDKImpl$init$1 extends Thread {
    private final IAMOAuth2SDKImpl sdk;

    public IAMOAuth2SDKImpl$init$1(IAMOAuth2SDKImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.restore();
    }
}

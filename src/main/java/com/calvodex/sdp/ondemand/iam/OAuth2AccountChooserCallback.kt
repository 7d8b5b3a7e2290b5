/*
 * Forwards OAuth2 SDK chooser events to FetchOauthTokenCallback: d reports the start, b the
 * completion, and c a failure wrapped in IAMResponseException.
 */
package com.calvodex.sdp.ondemand.iam

import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback

class OAuth2AccountChooserCallback(private val loginCallback: FetchOauthTokenCallback): IAMTokenCallback() {
    override fun b(iamToken: IAMToken) {
        // The token itself is not passed on; only completion is signalled.
        loginCallback.onTokenFetchComplete()
    }

    override fun c(iamErrorCodes: IAMErrorCodes) {
        val e = IAMResponseException(iamErrorCodes)
        loginCallback.onTokenFetchFailed(e)
    }

    override fun d() {
        loginCallback.onTokenFetchInitiated()
    }
}

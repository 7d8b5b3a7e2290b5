/*
 * Bridges the sign-in kit's token callback to an RxJava Single. A token completes the emitter with
 * the prefixed string, and an error code fails it with IAMResponseException.
 */
package com.calvodex.sdp.ondemand.iam

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback

import io.reactivex.SingleEmitter

/**
 * The OAuth2 kit's counterpart of GetOAuthTokenCallback.
 */
class IAMOAuth2GetOAuthTokenCallback(private val emitter: SingleEmitter<String>) : IAMTokenCallback() {
    override fun b(iamToken: IAMToken) {
        // Skipped once the subscriber has disposed, so a late callback emits nothing.
        if (!emitter.isDisposed) {
            emitter.onSuccess("Zoho-oauthtoken ${iamToken.token}")
        }
    }

    override fun c(iamErrorCodes: IAMErrorCodes) {
        // The error code is wrapped, so subscribers can tell kit failures apart from other errors
        // by type.
        if (!emitter.isDisposed) {
            emitter.onError(IAMResponseException(iamErrorCodes))
        }
    }
}

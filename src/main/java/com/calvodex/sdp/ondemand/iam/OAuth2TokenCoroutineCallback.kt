/*
 * Resumes a suspended coroutine with the prefixed token, or throws IAMResponseException into it.
 */
package com.calvodex.sdp.ondemand.iam

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The OAuth2 kit's counterpart of OAuthTokenCoroutineCallback.
 */
class OAuth2TokenCoroutineCallback(private val continuation: Continuation<String>) : IAMTokenCallback() {
    /**
     * There is no disposal check here. A Continuation accepts one resume only, so exactly one of
     * these methods may run, once.
     */
    override fun b(iamToken: IAMToken) {
        continuation.resume("Zoho-oauthtoken ${iamToken.token}")
    }

    override fun c(iamErrorCodes: IAMErrorCodes) {
        continuation.resumeWithException(IAMResponseException(iamErrorCodes))
    }
}

/*
 * Resumes a suspended coroutine with the client-framework token result. Success yields
 * "Zoho-oauthtoken " followed by the token, and an error throws IAMClientPortalResponseException
 * at the suspension point.
 */
package com.calvodex.sdp.ondemand.iam

import com.calvodex.sdp.ondemand.utils.IAMClientPortalResponseException
import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.clientframework.IAMToken
import com.zoho.accounts.clientframework.IAMTokenCallback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.isActive

class OAuthTokenCoroutineCallback(
    private val continuation: Continuation<String>,
) : IAMTokenCallback {

    override fun onError(codes: IAMErrorCodes?) {
        // isActive is true when the context has no Job; after cancellation the result is dropped
        // and the continuation is never resumed.
        if (continuation.context.isActive) {
            continuation.resumeWithException(IAMClientPortalResponseException(codes))
        }
    }

    override fun onStart() {
    }

    override fun onSuccess(token: IAMToken?) {
        // On Success
        if (continuation.context.isActive) {
            // A null token gives "Zoho-oauthtoken null".
            val oauthToken = "Zoho-oauthtoken ${token?.token}"
            continuation.resume(oauthToken)
        }
    }
}

/*
 * Bridges a client-framework token callback to an RxJava Single, which either emits the token as
 * an authorization header value or fails with IAMClientPortalResponseException.
 */
package com.calvodex.sdp.ondemand.iam

import com.calvodex.sdp.ondemand.utils.IAMClientPortalResponseException
import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.clientframework.IAMToken
import com.zoho.accounts.clientframework.IAMTokenCallback

import io.reactivex.SingleEmitter

class GetOAuthTokenCallback(
    private val emitter: SingleEmitter<String>,
) : IAMTokenCallback {

    override fun onError(codes: IAMErrorCodes?) {
        // A disposed emitter is skipped, so a late error does not reach RxJava's global error
        // handler.
        if (!emitter.isDisposed) {
            emitter.onError(IAMClientPortalResponseException(codes))
        }
    }

    override fun onStart() {
    }

    override fun onSuccess(token: IAMToken?) {
        if (!emitter.isDisposed) {
            // A null token yields "Zoho-oauthtoken null", because Kotlin templates print null as
            // text.
            emitter.onSuccess("Zoho-oauthtoken ${token?.token}")
        }
    }
}

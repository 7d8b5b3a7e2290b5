/*
 * Fails the logout Single with a generic Exception when the SDK reports failure, skipping disposed
 * emitters; @JvmField exposes the emitter to Java as a plain field.
 */
package com.calvodex.sdp.ondemand.iam

import com.zoho.accounts.clientframework.LogoutListener

import io.reactivex.SingleEmitter

class LogoutCallback(
    @JvmField val emitter: SingleEmitter<in String>,
) : LogoutListener {

    override fun onFailure() {
        if (!emitter.isDisposed) {
            emitter.onError(Exception("Error in performing IAM logout."))
        }
    }
}

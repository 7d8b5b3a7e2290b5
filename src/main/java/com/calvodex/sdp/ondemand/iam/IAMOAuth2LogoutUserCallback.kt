/*
 * Turns the logout listener's outcome into a Single: "success" on logout, an exception on failure.
 */
package com.calvodex.sdp.ondemand.iam

import com.zoho.accounts.zohoaccounts.LogoutListener

import io.reactivex.SingleEmitter

/**
 * The OAuth2 kit's counterpart of LogoutCallback.
 */
class IAMOAuth2LogoutUserCallback(private val emitter: SingleEmitter<String>) : LogoutListener {
    override fun onLogoutSuccess() {
        // Disposed emitters are skipped, so a logout that finishes after cancellation is dropped.
        if (!emitter.isDisposed) {
            emitter.onSuccess("success")
        }
    }

    override fun onLogoutFailed() {
        if (!emitter.isDisposed) {
            emitter.onError(Exception("Error in performing IAM logout."))
        }
    }
}

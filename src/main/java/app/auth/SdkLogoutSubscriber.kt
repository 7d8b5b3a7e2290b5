/*
 * Wraps a logout request to one of two authentication SDKs as an RxJava Single source, with the
 * constructor's kind picking the SDK. The emitter goes to a callback object that belongs to the
 * chosen SDK's call.
 */
package app.auth

import android.app.Application

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.iam.LogoutCallback
import com.calvodex.sdp.ondemand.iam.IAMOAuth2LogoutUserCallback
import com.zoho.accounts.clientframework.IAMClientSDK
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class SdkLogoutSubscriber(private val application: Application, private val kind: Int) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        // Kind 0 logs out of IAMClientSDK for the app's portal id, and every other value uses
        // IAMOAuth2SDK. Each subscription starts a new request.
        when (kind) {
            0 -> IAMClientSDK.getInstance(application)
                .logoutUser(
                    AppDelegate.appDelegate.mspIamClientPortalId,
                    LogoutCallback(emitter)
                )
            else -> IAMOAuth2SDK.a.a(application).g(IAMOAuth2LogoutUserCallback(emitter))
        }
    }
}

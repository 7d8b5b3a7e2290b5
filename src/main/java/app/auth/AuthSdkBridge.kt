/*
 * Turns two authentication SDK token calls into an RxJava Single source, with the constructor's
 * kind choosing the SDK, and also serves as a SQLite open-helper factory. As a SingleOnSubscribe,
 * it passes the emitter to a callback object that goes with the chosen call. As a factory, it
 * rebuilds the caller's configuration with fixed options and hands it to the framework helper
 * factory.
 */
package app.auth

import android.content.Context

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.calvodex.sdp.ondemand.AppDelegate
import com.calvodex.sdp.ondemand.iam.GetOAuthTokenCallback
import com.calvodex.sdp.ondemand.iam.IAMOAuth2GetOAuthTokenCallback
import com.zoho.accounts.clientframework.IAMClientSDK
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AuthSdkBridge(private val context: Context, private val kind: Int) :
    SingleOnSubscribe<String>, SupportSQLiteOpenHelper.Factory {
    /**
     * This runs on every subscription, so each subscriber starts a new SDK request. Kind 0 asks
     * IAMClientSDK for a token for the app's portal id, and any other value goes through
     * IAMOAuth2SDK.
     */
    override fun subscribe(emitter: SingleEmitter<String>) {
        when (kind) {
            0 -> IAMClientSDK.getInstance(context).getToken(
                AppDelegate.appDelegate.mspIamClientPortalId,
                GetOAuthTokenCallback(emitter)
            )
            else -> IAMOAuth2SDK.a.a(context).b(IAMOAuth2GetOAuthTokenCallback(emitter))
        }
    }

    /**
     * Only the name and callback come from the incoming configuration. The helper uses this
     * class's context, keeps the database in the no-backup directory, and allows data loss during
     * recovery.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(configuration.name)
                .callback(configuration.callback)
                .noBackupDirectory(true)
                .allowDataLossOnRecovery(true)
                .build()
        )
}

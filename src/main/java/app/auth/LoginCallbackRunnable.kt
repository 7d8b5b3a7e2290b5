package app.auth

import com.calvodex.sdp.ondemand.login.activity.FetchOauthTokenCallback

/**
 * Kind 0 tells the login callback the fetch started; any other kind that it completed.
 */
class LoginCallbackRunnable(private val loginCallback: FetchOauthTokenCallback, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> loginCallback.onTokenFetchInitiated()
            else -> loginCallback.onTokenFetchComplete()
        }
    }
}

/*
 * Stand-in for the maker's OAuth2 sign-in SDK (com.zoho.accounts.zohoaccounts), which cannot be had
 * here: a plain replacement with the members the app calls, under the names it calls them by. It
 * signs in against the accounts stand-in (stubs/standin) configured through IAMConfig, keeps the
 * tokens in preferences and calls back on the main thread for a sign-in.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

enum class IAMErrorCodes {
    user_feedback,
    no_user,
    nodata,
    general_error,
    invalid_request,
    invalid_client,
    invalid_code,
    invalid_grant,
    unsupported_grant_type,
    access_denied,
}

class IAMToken(val token: String, val expiry: Long)

abstract class IAMTokenCallback {
    /** The token is ready. */
    abstract fun b(iamToken: IAMToken)

    /** The sign-in or token fetch failed. */
    abstract fun c(iamErrorCodes: IAMErrorCodes)

    /** A fetch has started. */
    open fun d() {
    }
}

interface LogoutListener {
    fun onLogoutSuccess()

    fun onLogoutFailed()
}

/** What the app configures: a client id, b redirect URL, c accounts server, d scopes; the rest UI flags. */
class IAMConfig {
    var a: String = ""
    var b: String = ""
    var c: String = ""
    var d: String = ""
    var l = false
    var m = false
    var n = false
    var p = 0
    var r = 0

    companion object {
        @JvmField
        val t = IAMConfig()
    }
}

object DBHelper {
    /** The scope list without blanks or repeats. */
    fun h(scopes: String): String = scopes.split(",").map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString(",")
}

abstract class IAMOAuth2SDK {
    /** Token, refreshed first when it expires within a minute. */
    abstract fun b(callback: IAMTokenCallback)

    /** Completes a sign-in from the redirect activity. */
    abstract fun d(activity: Activity)

    /** Whether the configured accounts server is in China. */
    abstract fun e(): Boolean

    /** Whether a user is signed in. */
    abstract fun f(): Boolean

    /** Revokes the refresh token and forgets the user. */
    abstract fun g(listener: LogoutListener)

    /** Opens the accounts server's sign-in page in the browser. */
    abstract fun i(activity: Activity, callback: IAMTokenCallback, params: HashMap<String, String>)

    /** The domain URL for the signed-in user's data centre; this stand-in has one. */
    abstract fun p(url: String): String?

    companion object a {
        private var sdk: IAMOAuth2SDKImpl? = null

        @Synchronized
        fun a(context: Context): IAMOAuth2SDK = sdk ?: IAMOAuth2SDKImpl(context.applicationContext).also { sdk = it }
    }
}

class IAMOAuth2SDKImpl(private val context: Context) : IAMOAuth2SDK() {
    private val prefs = context.getSharedPreferences("zohoaccounts-standin", Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())
    private var pending: IAMTokenCallback? = null

    /** Reads the stored user, as the SDK's start-up thread does. */
    fun restore() {
        prefs.all
    }

    override fun i(activity: Activity, callback: IAMTokenCallback, params: HashMap<String, String>) {
        pending = callback
        main.post { callback.d() }
        val config = IAMConfig.t
        val url = Uri.parse(config.c + "/oauth/v2/auth").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", config.a)
            .appendQueryParameter("redirect_uri", config.b)
            .appendQueryParameter("scope", config.d)
        params.forEach { (key, value) -> url.appendQueryParameter(key, value) }
        activity.startActivity(Intent(Intent.ACTION_VIEW, url.build()))
    }

    override fun d(activity: Activity) {
        val callback = pending.also { pending = null } ?: return activity.finish()
        val data = activity.intent?.data
        activity.finish()
        val error = data?.getQueryParameter("error")
        val code = data?.getQueryParameter("code")
        when {
            data == null -> fail(callback, IAMErrorCodes.nodata)
            error != null || code == null -> fail(callback, errorCode(error))
            else -> Thread {
                request(callback, mapOf("grant_type" to "authorization_code", "code" to code,
                    "client_id" to IAMConfig.t.a, "redirect_uri" to IAMConfig.t.b), main::post)
            }.start()
        }
    }

    override fun b(callback: IAMTokenCallback) {
        val refreshToken = prefs.getString("refresh_token", null) ?: return callback.c(IAMErrorCodes.no_user)
        if (prefs.getLong("expiry", 0) - 60000 > System.currentTimeMillis()) {
            callback.b(IAMToken(prefs.getString("access_token", "")!!, prefs.getLong("expiry", 0)))
        } else {
            Thread {
                request(callback, mapOf("grant_type" to "refresh_token", "refresh_token" to refreshToken,
                    "client_id" to IAMConfig.t.a)) { it.run() }
            }.start()
        }
    }

    override fun e(): Boolean = Uri.parse(IAMConfig.t.c).host?.endsWith(".cn") == true

    override fun f(): Boolean = prefs.contains("refresh_token")

    override fun g(listener: LogoutListener) {
        val refreshToken = prefs.getString("refresh_token", null) ?: return listener.onLogoutFailed()
        Thread {
            val revoked = try {
                post("/oauth/v2/token/revoke", mapOf("token" to refreshToken)).optString("status") == "success"
            } catch (e: Exception) {
                false
            }
            if (revoked) {
                prefs.edit().clear().commit()
            }
            if (revoked) listener.onLogoutSuccess() else listener.onLogoutFailed()
        }.start()
    }

    override fun p(url: String): String? = url

    /** Asks the token endpoint; deliver runs the callback (on the main thread for a sign-in). */
    private fun request(callback: IAMTokenCallback, params: Map<String, String>, deliver: (Runnable) -> Any) {
        try {
            val json = post("/oauth/v2/token", params)
            if (!json.has("access_token")) {
                deliver(Runnable { callback.c(errorCode(json.optString("error"))) })
                return
            }
            val expiry = System.currentTimeMillis() + json.getLong("expires_in")
            prefs.edit().putString("access_token", json.getString("access_token")).putLong("expiry", expiry)
                .putString("refresh_token", json.optString("refresh_token", prefs.getString("refresh_token", null)))
                .commit()
            val token = IAMToken(json.getString("access_token"), expiry)
            deliver(Runnable { callback.b(token) })
        } catch (e: Exception) {
            deliver(Runnable { callback.c(IAMErrorCodes.general_error) })
        }
    }

    private fun post(path: String, params: Map<String, String>): JSONObject {
        val connection = URL(IAMConfig.t.c + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { out ->
                out.write(params.entries.joinToString("&") { (key, value) ->
                    URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
                }.toByteArray())
            }
            val stream = if (connection.responseCode >= 400) connection.errorStream else connection.inputStream
            return JSONObject(stream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    private fun fail(callback: IAMTokenCallback, code: IAMErrorCodes) {
        main.post { callback.c(code) }
    }

    private fun errorCode(error: String?): IAMErrorCodes =
        IAMErrorCodes.values().firstOrNull { it.name == error } ?: IAMErrorCodes.general_error
}

/*
 * Stand-in for the accounts server (OAuth 2), which cannot be had here: a small HTTP server on
 * loopback. The sign-in page approves at once and redirects to the app with a code; for the
 * client-portal client (a publickey in the request) it also issues a client id and secret,
 * encrypted with that key (ga_id, gt_sec), and a gt_hash. The token endpoint exchanges codes and
 * refresh tokens for access tokens (expires_in in milliseconds) and revoke forgets a refresh token.
 * Port: the setting accounts.port (0 picks a free one); token lifetime: accounts.expiresIn.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.Cipher

class AccountsServer(
    port: Int = Integer.getInteger("accounts.port", 0),
    private val expiresIn: Long = java.lang.Long.getLong("accounts.expiresIn", 3600000L),
) {
    private class Grant(val clientId: String, val clientSecret: String?, val redirectUri: String, val scope: String, val gtHash: String?)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, Pair<String, Long>>()
    private val random = SecureRandom()

    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/oauth/v2/auth") { exchange -> respond(exchange) { authorize(exchange) } }
        server.createContext("/oauth/v2/token") { exchange ->
            respond(exchange) {
                val params = form(exchange)
                if (exchange.requestURI.path.endsWith("/revoke")) revoke(params) else token(params)
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Whether an access token was issued here and is still good. */
    fun isValidAccessToken(token: String): Boolean = (accessTokens[token]?.second ?: 0) > System.currentTimeMillis()

    private fun authorize(exchange: HttpExchange): Pair<Int, String> {
        val params = query(exchange.requestURI.rawQuery)
        val clientId = params["client_id"]
        val redirectUri = params["redirect_uri"]
        // The sign-in request's response_type is never read, and its state is not sent back in the
        // redirect, whereas OAuth 2 requires the authorization server to return state unchanged
        // whenever the client sent one.
        if (clientId.isNullOrEmpty() || redirectUri.isNullOrEmpty()) return error("invalid_request")
        val answer = LinkedHashMap<String, String>()
        val publicKey = params["publickey"]
        val grant = if (publicKey == null) {
            Grant(clientId, null, redirectUri, params["scope"] ?: "", null)
        } else {
            val key = try {
                KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getUrlDecoder().decode(publicKey)))
            } catch (e: Exception) {
                return error("invalid_request")
            }
            val issued = Grant("1000." + secret(), secret(), redirectUri, params["scope"] ?: "", secret())
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
            answer["gt_hash"] = issued.gtHash!!
            answer["ga_id"] = Base64.getEncoder().encodeToString(cipher.doFinal(issued.clientId.toByteArray()))
            answer["gt_sec"] = Base64.getEncoder().encodeToString(cipher.doFinal(issued.clientSecret!!.toByteArray()))
            issued
        }
        val code = secret()
        codes[code] = grant
        answer["code"] = code
        val location = redirectUri + (if ('?' in redirectUri) "&" else "?") +
            answer.entries.joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, "UTF-8") }
        exchange.responseHeaders.add("Location", location)
        return 302 to ""
    }

    private fun token(params: Map<String, String>): Pair<Int, String> {
        val grant = when (params["grant_type"]) {
            "authorization_code" -> {
                val grant = codes.remove(params["code"] ?: return error("invalid_request")) ?: return error("invalid_code")
                if (grant.redirectUri != params["redirect_uri"] || (grant.gtHash != null && grant.gtHash != params["rt_hash"])) {
                    return error("invalid_request")
                }
                grant
            }
            "refresh_token" -> refreshTokens[params["refresh_token"] ?: return error("invalid_request")] ?: return error("invalid_grant")
            else -> return error("unsupported_grant_type")
        }
        if (grant.clientId != params["client_id"] || (grant.clientSecret != null && grant.clientSecret != params["client_secret"])) {
            return error("invalid_client")
        }
        val refreshToken = if (params["grant_type"] == "refresh_token") params["refresh_token"]!! else secret().also { refreshTokens[it] = grant }
        val accessToken = secret()
        accessTokens[accessToken] = refreshToken to System.currentTimeMillis() + expiresIn
        val fields = mutableListOf("\"access_token\":\"$accessToken\"", "\"expires_in\":$expiresIn", "\"token_type\":\"Bearer\"")
        if (params["grant_type"] == "authorization_code") fields += "\"refresh_token\":\"$refreshToken\""
        return 200 to fields.joinToString(",", "{", "}")
    }

    private fun revoke(params: Map<String, String>): Pair<Int, String> {
        val token = params["token"]
        if (token == null || refreshTokens.remove(token) == null) return 400 to "{\"status\":\"failure\",\"error\":\"invalid_token\"}"
        accessTokens.values.removeIf { it.first == token }
        return 200 to "{\"status\":\"success\"}"
    }

    private fun error(error: String) = 400 to "{\"error\":\"$error\"}"

    private fun secret(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    companion object {
        fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (name, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

        fun form(exchange: HttpExchange): Map<String, String> = query(exchange.requestBody.readBytes().toString(Charsets.UTF_8))

        /** Answers with the handler's status and JSON, or a server error. */
        fun respond(exchange: HttpExchange, handler: () -> Pair<Int, String>) {
            val (status, body) = try {
                handler()
            } catch (e: Exception) {
                500 to "{\"error\":\"server_error\"}"
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}

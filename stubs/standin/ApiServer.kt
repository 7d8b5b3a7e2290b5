/*
 * Stand-in for the service desk's API server, which cannot be had here: a small HTTP server on
 * loopback serving the calls of ApiService from data kept in memory, loaded from a data file
 * (stubs/data/api-data.json, or the setting api.data). It answers only requests whose Authorization
 * header carries an access token that the accounts stand-in issued. Port: the setting api.port.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * A port of 0, the default, lets the system pick a free port; url reports whichever port was
 * bound.
 */
class ApiServer(
    private val accounts: AccountsServer,
    port: Int = Integer.getInteger("api.port", 0),
    dataFile: File = File(System.getProperty("api.data", "stubs/data/api-data.json")),
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    /**
     * The whole data file is read and parsed when the server is constructed, so a missing or
     * malformed file fails here rather than on a request.
     */
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject

    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        // Every request routes while holding the lock on data, because make_default and attachment
        // deletes change the shared JSON tree in place.
        server.createContext("/") { exchange -> AccountsServer.respond(exchange) { synchronized(data) { route(exchange) } } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Pair<Int, String> {
        // "Zoho-oauthtoken abc" gives "abc"; a header without that prefix is checked whole.
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Zoho-oauthtoken ")
        if (token == null || !accounts.isValidAccessToken(token)) return 401 to "{\"error\":\"invalid_oauthtoken\"}"
        // "/app/acme/api/v3/portal_details" splits into [app, acme, api, v3, portal_details], so
        // path[1] is the portal name.
        val path = exchange.requestURI.path.trim('/').split("/")
        val query = AccountsServer.query(exchange.requestURI.rawQuery)
        val portals = data.getAsJsonArray("portals")
        return when {
            exchange.requestMethod == "GET" && path == listOf("api", "v3", "portals") -> {
                val listInfo = listInfo(query)
                200 to JsonObject().apply { add("portals", page(portals, listInfo)) }.toString()
            }
            // PUT /api/v3/portals/42/make_default sets is_default true on portal 42 and false on
            // every other; an unknown id answers 404 with nothing changed.
            exchange.requestMethod == "PUT" && path.size == 5 && path.take(3) == listOf("api", "v3", "portals") && path[4] == "make_default" -> {
                if (portals.none { it.asJsonObject["id"].asString == path[3] }) return notFound()
                portals.forEach { it.asJsonObject.addProperty("is_default", it.asJsonObject["id"].asString == path[3]) }
                200 to "{\"status\":\"success\"}"
            }
            // Past this guard every path has at least four parts and starts app/<portal>/api/v3,
            // so the branches below can index those parts.
            path.size < 4 || path[0] != "app" || path[2] != "api" || path[3] != "v3" -> notFound()
            exchange.requestMethod == "GET" && path.size == 5 && path[4] == "portal_details" -> {
                val portal = portals.firstOrNull { it.asJsonObject["name"].asString == path[1] } ?: return notFound()
                200 to JsonObject().apply { add("portal", portal) }.toString()
            }
            exchange.requestMethod == "GET" && path.last() == "history" -> {
                // For app/acme/api/v3/requests/7/history the key is "requests/7", looked up under
                // history.acme.
                val key = path.subList(4, path.size - 1).joinToString("/")
                val history = data.getAsJsonObject("history").getAsJsonObject(path[1])?.getAsJsonArray(key) ?: return notFound()
                200 to JsonObject().apply { add("history", page(history, listInfo(query))) }.toString()
            }
            // For app/acme/api/v3/requests/7/attachments/99 the key is "requests/7" and the string
            // "99" is removed from attachments.acme's list.
            exchange.requestMethod == "DELETE" && path.size >= 8 && path[path.size - 2] == "attachments" -> {
                val key = path.subList(4, path.size - 2).joinToString("/")
                val attachments = data.getAsJsonObject("attachments").getAsJsonObject(path[1])?.getAsJsonArray(key) ?: return notFound()
                val attachment = attachments.firstOrNull { it.asString == path.last() } ?: return notFound()
                attachments.remove(attachment)
                200 to "{\"status\":\"success\"}"
            }
            else -> notFound()
        }
    }

    /** The list_info of input_data: start index (from 1) and row count. */
    private fun listInfo(query: Map<String, String>): Pair<Int, Int> {
        val info = query["input_data"]?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject("list_info") }
        // Without input_data or list_info, paging starts at 1 with 100 rows.
        return (info?.get("start_index")?.asInt ?: 1) to (info?.get("row_count")?.asInt ?: 100)
    }

    private fun page(items: JsonArray, listInfo: Pair<Int, Int>) = JsonArray().apply {
        // start_index counts from 1: start 11 with row_count 10 gives items 11 to 20.
        items.drop(listInfo.first - 1).take(listInfo.second).forEach { add(it) }
    }

    private fun notFound() = 404 to "{\"error\":\"not_found\"}"
}

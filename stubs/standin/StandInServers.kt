/*
 * Starts the accounts stand-in and the API stand-in on loopback (ports: the settings accounts.port
 * and api.port) and prints their addresses, for the app's settings to point at.
 */
package standin

fun main() {
    val accounts = AccountsServer().start()
    val api = ApiServer(accounts).start()
    println("accounts server: ${accounts.url}")
    println("API server: ${api.url}")
}

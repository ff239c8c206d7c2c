// A plain stand-in for the Supabase project the app talks to (not Supabase itself): an in-memory
// server on the JDK's com.sun.net.httpserver that answers, in Supabase's JSON shapes, the calls the
// app makes: Auth (sign-up, password and refresh-token grants, logout) and the `families` table
// with its row-level rule (each user sees and inserts only their own rows). The tests start it on
// the address SupabaseConfig names.
package stubs

import com.pelrolio.app.SupabaseConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class SupabaseStub(private val anonKey: String = SupabaseConfig.ANON_KEY) {
    /** When set, sign-up answers without a session and sign-in waits for the e-mail's confirmation. */
    var confirmEmail = false

    private class User(val id: String, val email: String, val password: String, val confirmed: Boolean)

    private val users = mutableMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, User>()
    private val refreshTokens = mutableMapOf<String, User>()
    private val families = JSONArray()
    private lateinit var server: HttpServer

    fun start(): SupabaseStub = apply {
        val uri = URI(SupabaseConfig.URL)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0)
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            route(exchange)
        } catch (e: Exception) {
            400 to JSONObject().put("message", e.message.orEmpty())
        }
        val bytes = body?.toString()?.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1L)
        bytes?.let { exchange.responseBody.use { out -> out.write(it) } }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Pair<Int, Any?> {
        if (exchange.requestHeaders.getFirst("apikey") != anonKey) return 401 to JSONObject().put("message", "Invalid API key")
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query.orEmpty()
        val text = exchange.requestBody.bufferedReader(Charsets.UTF_8).readText()
        val input = if (text.isBlank() || text.startsWith("[")) JSONObject() else JSONObject(text)
        val caller = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
        val method = exchange.requestMethod
        return when {
            method == "POST" && path == "/auth/v1/signup" -> signUp(input.optString("email"), input.optString("password"))
            method == "POST" && path == "/auth/v1/token" && query == "grant_type=password" -> {
                val user = users[input.optString("email").lowercase()]
                when {
                    user == null || user.password != input.optString("password") -> authError(400, "invalid_grant", "Invalid login credentials")
                    !user.confirmed -> authError(400, "invalid_grant", "Email not confirmed")
                    else -> 200 to session(user)
                }
            }
            method == "POST" && path == "/auth/v1/token" && query == "grant_type=refresh_token" -> {
                val user = refreshTokens.remove(input.optString("refresh_token"))
                if (user == null) authError(400, "invalid_grant", "Invalid Refresh Token: Refresh Token Not Found") else 200 to session(user)
            }
            method == "POST" && path == "/auth/v1/logout" -> {
                if (caller == null) return authError(401, "unauthorized", "invalid JWT")
                accessTokens.values.removeAll { it === caller }
                refreshTokens.values.removeAll { it === caller }
                204 to null
            }
            path == "/rest/v1/families" -> when {
                caller == null -> 401 to JSONObject().put("code", "PGRST301").put("message", "JWT expired")
                // GET ignores the query string, so the select, filter and order parameters that
                // PostgREST would apply have no effect here.
                method == "GET" -> 200 to JSONArray((0 until families.length()).map { families.getJSONObject(it) }
                    .filter { it.getString("owner_id") == caller.id })
                method == "POST" && input.optString("owner_id") != caller.id -> 403 to JSONObject().put("code", "42501")
                    .put("message", "new row violates row-level security policy for table \"families\"")
                method == "POST" -> {
                    val row = JSONObject().put("id", UUID.randomUUID().toString()).put("name", input.getString("name"))
                        .put("owner_id", caller.id)
                    families.put(row)
                    201 to JSONArray().put(row)
                }
                else -> 405 to JSONObject().put("message", "method not allowed")
            }
            else -> 404 to JSONObject().put("message", "not found")
        }
    }

    private fun signUp(email: String, password: String): Pair<Int, Any?> {
        val key = email.lowercase()
        return when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) ->
                authError(400, "validation_failed", "Unable to validate email address: invalid format")
            password.length < 6 -> authError(422, "weak_password", "Password should be at least 6 characters.")
            key in users -> authError(422, "user_already_exists", "User already registered")
            else -> {
                val user = User(UUID.randomUUID().toString(), key, password, confirmed = !confirmEmail)
                users[key] = user
                200 to if (confirmEmail) userJson(user) else session(user)
            }
        }
    }

    private fun session(user: User): JSONObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        // Tokens here are random UUIDs looked up in a map and never expire, despite expires_in
        // 3600. Supabase issues signed JWT access tokens that lapse after that lifetime.
        return JSONObject().put("access_token", access).put("token_type", "bearer").put("expires_in", 3600)
            .put("refresh_token", refresh).put("user", userJson(user))
    }

    private fun userJson(user: User) = JSONObject().put("id", user.id).put("email", user.email)

    private fun authError(code: Int, errorCode: String, message: String) =
        code to JSONObject().put("code", code).put("error_code", errorCode).put("msg", message)
}

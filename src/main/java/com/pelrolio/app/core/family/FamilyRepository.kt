/*
 * Reads and creates the signed-in account's family row through Supabase's REST endpoint, sending
 * the anon key and the user's bearer token on each call. Both public calls go through one blocking
 * HttpURLConnection helper, so they must run off the Android main thread. Any failure surfaces as
 * an AuthException carrying describeError's text rather than a raw IOException.
 */
package com.pelrolio.app.core.family

import com.pelrolio.app.SupabaseConfig
import com.pelrolio.app.core.auth.SupabaseAuthClient
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The account's family over Supabase's REST API. Row-level security returns only the caller's own
 * rows (supabase/schema.sql).
 */
class FamilyRepository(
    private val baseUrl: String = SupabaseConfig.URL,
    private val anonKey: String = SupabaseConfig.ANON_KEY,
) {
    /** The caller's family, or null when the account has none. */
    fun load(accessToken: String): Family? {
        // With limit=1, an account that can see several families gets whichever row the server
        // returns first.
        val rows = JSONArray(request("GET", "$baseUrl/rest/v1/families?select=id,name&limit=1", accessToken, null))
        return if (rows.length() == 0) null else parse(rows.getJSONObject(0))
    }

    fun create(accessToken: String, userId: String, name: String): Family {
        // owner_id is sent explicitly; the server answers with the inserted row because request
        // adds Prefer: return=representation whenever there is a body.
        val body = JSONObject().put("name", name).put("owner_id", userId).toString()
        return parse(JSONArray(request("POST", "$baseUrl/rest/v1/families", accessToken, body)).getJSONObject(0))
    }

    /**
     * optString turns a missing field into an empty string instead of throwing.
     */
    private fun parse(row: JSONObject) = Family(id = row.optString("id"), name = row.optString("name"))

    /** @throws SupabaseAuthClient.AuthException with describeError's text: a non-2xx answer or no connection. */
    private fun request(method: String, url: String, accessToken: String, body: String?): String {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15_000
            readTimeout = 20_000
            setRequestProperty("apikey", anonKey)
            setRequestProperty("Authorization", "Bearer $accessToken")
            setRequestProperty("Accept", "application/json")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Prefer", "return=representation")
            }
        }
        return try {
            if (body != null) connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // A non-2xx answer carries its body on errorStream, which can be null; orEmpty then
            // leaves the response as empty text.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val response = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) throw SupabaseAuthClient.AuthException(SupabaseAuthClient.describeError(code, response))
            response
        } catch (e: IOException) {
            throw SupabaseAuthClient.AuthException(SupabaseAuthClient.describeError(0, ""))
        } finally {
            connection.disconnect()
        }
    }
}

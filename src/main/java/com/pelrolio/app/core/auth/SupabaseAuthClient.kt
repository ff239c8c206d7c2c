package com.pelrolio.app.core.auth

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Minimal Supabase Auth client over the GoTrue REST API (plain
 * [HttpURLConnection] — no third-party HTTP dependency).
 */
class SupabaseAuthClient(
    private val baseUrl: String,
    private val anonKey: String,
) {
    /**
     * expiresAtMillis is absolute epoch milliseconds, fixed when the response is parsed.
     */
    data class Session(
        val accessToken: String,
        val refreshToken: String,
        val userId: String,
        val email: String,
        val expiresAtMillis: Long,
    )

    /** Thrown when Supabase rejects the request (e.g. bad password). */
    class AuthException(message: String) : Exception(message)

    /** True when both the base URL and the anon key are set. */
    fun isConfigured(): Boolean = baseUrl.isNotBlank() && anonKey.isNotBlank()

    /** @throws AuthException Supabase rejected the credentials. */
    fun signIn(email: String, password: String): Session {
        val body = JSONObject()
            .put("email", email)
            .put("password", password)
            .toString()
        val (code, response) = post("$baseUrl/auth/v1/token?grant_type=password", body)
        /**
         * Network failures surface as IOException from post, not as AuthException.
         */
        if (code !in 200..299) throw AuthException(describeError(code, response))
        return parseSession(response, fallbackEmail = email)
    }

    /**
     * Creates a new Supabase account. If the response has no `access_token`
     * (e.g. email confirmation is required) this returns null so the caller
     * can ask the user to verify their email first.
     *
     * @throws AuthException e.g. the email is already registered or the
     * password is too short.
     */
    fun signUp(email: String, password: String): Session? {
        val body = JSONObject()
            .put("email", email)
            .put("password", password)
            .toString()
        val (code, response) = post("$baseUrl/auth/v1/signup", body)
        if (code !in 200..299) throw AuthException(describeError(code, response))
        val json = JSONObject(response)
        // No access_token means the account exists but has no session yet.
        val hasToken = json.has("access_token")
        return if (hasToken) parseSession(response, fallbackEmail = email) else null
    }

    /** Invalidates the session server-side; the response is ignored. */
    fun signOut(accessToken: String) {
        // The status code is discarded, but connection errors still throw.
        post("$baseUrl/auth/v1/logout", body = "{}", bearer = accessToken)
    }

    /** Exchanges a refresh token for a fresh session. */
    fun refresh(refreshToken: String): Session {
        val body = JSONObject().put("refresh_token", refreshToken).toString()
        val (code, response) = post("$baseUrl/auth/v1/token?grant_type=refresh_token", body)
        if (code !in 200..299) throw AuthException(describeError(code, response))
        return parseSession(response, fallbackEmail = "")
    }

    private fun post(url: String, body: String, bearer: String? = null): Pair<Int, String> {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("apikey", anonKey)
            setRequestProperty("Accept", "application/json")
            if (bearer != null) setRequestProperty("Authorization", "Bearer $bearer")
        }
        return try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)); it.flush() }
            val code = connection.responseCode
            // getInputStream throws for error statuses, so non-2xx bodies are read from
            // errorStream, which can be null.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // A missing stream yields an empty string rather than null; describeError then reports
            // only the status code.
            val response = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            code to response
        } finally {
            // Runs even when writing the body or reading the status throws, so the connection is
            // released before the exception propagates.
            connection.disconnect()
        }
    }

    private fun parseSession(response: String, fallbackEmail: String): Session {
        val json = JSONObject(response)
        val user = json.optJSONObject("user")
        // Without expires_in the session is assumed to last 3600 s; expires_in = 3600 gives now +
        // 3,600,000 ms.
        val expiresInSec = json.optLong("expires_in", 3_600L)
        // Uses the caller's email when the user object or its email is absent; refresh passes an
        // empty fallback.
        val userEmail = user?.optString("email").orEmpty().ifEmpty { fallbackEmail }
        return Session(
            accessToken = json.optString("access_token"),
            refreshToken = json.optString("refresh_token"),
            userId = user?.optString("id").orEmpty(),
            email = userEmail,
            expiresAtMillis = System.currentTimeMillis() + expiresInSec * 1_000L,
        )
    }

    companion object {
        /**
         * The broad catch lets any parse failure fall back to the raw body text.
         */
        @Suppress("TooGenericExceptionCaught")
        fun describeError(code: Int, response: String): String {
            // Error keys are tried in this order and the first non-empty one wins.
            val raw = try {
                val json = JSONObject(response)
                json.optString("error_description").ifEmpty {
                    json.optString("msg").ifEmpty {
                        json.optString("message").ifEmpty { json.optString("error") }
                    }
                }
            } catch (_: Exception) {
                // A non-JSON body such as HTML lands here, cut to 200 characters; an empty body
                // gives a blank raw message.
                response.take(200)
            }
            // Translate the common GoTrue messages into Arabic.
            return when {
                raw.contains("Invalid login credentials", ignoreCase = true) ->
                    "البريد أو كلمة المرور غير صحيحة."
                raw.contains("Email not confirmed", ignoreCase = true) ->
                    "الحساب لم يُفعّل بعد. افتح رسالة التأكيد في بريدك."
                raw.contains("User already registered", ignoreCase = true) ->
                    "هذا البريد مسجّل بالفعل. سجّل الدخول بدل إنشاء حساب."
                raw.contains("Password should be at least", ignoreCase = true) ->
                    "كلمة المرور قصيرة. الحد الأدنى 6 أحرف."
                raw.contains("Unable to validate email", ignoreCase = true) ->
                    "صيغة البريد غير صحيحة."
                code == 0 -> "لا يوجد اتصال بالشبكة."
                raw.isBlank() -> "فشل الطلب (رمز $code)."
                else -> "فشل الطلب (رمز $code): $raw"
            }
        }

        fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
    }
}

package com.pelrolio.app.core.auth

import android.content.Context
import com.pelrolio.app.SupabaseConfig
import java.io.IOException
import kotlin.concurrent.thread

/** Signs in, up and out through [SupabaseAuthClient] and keeps the session in [SessionStore]. */
class AuthRepository(context: Context) {
    private val client = SupabaseAuthClient(SupabaseConfig.URL, SupabaseConfig.ANON_KEY)
    private val store = SessionStore(context)

    val configured: Boolean get() = client.isConfigured()

    /** The stored session or null; reads preferences only, so the main thread may call it. */
    fun restore(): SessionStore.StoredSession? = store.load()

    fun signIn(email: String, password: String): Result<SessionStore.StoredSession?> =
        call { keep(client.signIn(email, password)) }

    /** A null session means the e-mail must be confirmed before signing in. */
    fun signUp(email: String, password: String): Result<SessionStore.StoredSession?> =
        call { client.signUp(email, password)?.let(::keep) }

    /** Clears the session at once; the server is told off the main thread and its failure ignored. */
    fun signOut() {
        val session = store.load() ?: return
        store.clear()
        thread(name = "supabase-logout") { runCatching { client.signOut(session.accessToken) } }
    }

    /** A failure carries the client's message; no connection at all is describeError's code 0. */
    private inline fun call(block: () -> SessionStore.StoredSession?): Result<SessionStore.StoredSession?> =
        try {
            Result.success(block())
        } catch (e: IOException) {
            Result.failure(SupabaseAuthClient.AuthException(SupabaseAuthClient.describeError(0, "")))
        } catch (e: Exception) {
            Result.failure(e)
        }

    private fun keep(session: SupabaseAuthClient.Session): SessionStore.StoredSession =
        SessionStore.StoredSession(
            accessToken = session.accessToken,
            refreshToken = session.refreshToken,
            userId = session.userId,
            email = session.email,
            expiresAtMillis = session.expiresAtMillis,
        ).also(store::save)
}

/*
 * Persists one signed-in session as five entries in a private preferences file and rebuilds it on
 * request, with save, load and clear all going through that same file taken from the application
 * context. Writes use apply, so later reads in the process see them at once while the disk write
 * happens in the background.
 */
package com.pelrolio.app.core.auth

import android.content.Context

/** Keeps the signed-in session in the app's SharedPreferences, so that a new start restores it. */
class SessionStore(context: Context) {

    data class StoredSession(
        val accessToken: String,
        val refreshToken: String,
        val userId: String,
        val email: String,
        val expiresAtMillis: Long,
    )

    private val prefs = context.applicationContext.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun save(session: StoredSession) {
        prefs.edit()
            .putString(KEY_ACCESS, session.accessToken)
            .putString(KEY_REFRESH, session.refreshToken)
            .putString(KEY_USER, session.userId)
            .putString(KEY_EMAIL, session.email)
            .putLong(KEY_EXPIRES, session.expiresAtMillis)
            .apply()
    }

    /** The stored session, or null when none is stored. */
    fun load(): StoredSession? {
        // The access token alone decides whether a session exists; the other fields fall back to
        // empty text or 0 when absent.
        val access = prefs.getString(KEY_ACCESS, null) ?: return null
        return StoredSession(
            accessToken = access,
            refreshToken = prefs.getString(KEY_REFRESH, null).orEmpty(),
            userId = prefs.getString(KEY_USER, null).orEmpty(),
            email = prefs.getString(KEY_EMAIL, null).orEmpty(),
            expiresAtMillis = prefs.getLong(KEY_EXPIRES, 0L),
        )
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_USER = "user_id"
        const val KEY_EMAIL = "email"
        const val KEY_EXPIRES = "expires_at_millis"
    }
}

package com.pelrolio.app

/**
 * The Supabase project the app talks to, where Gradle's BuildConfig would hold it. It points at
 * the Supabase stand-in on this machine (stubs/); a real project sets its own URL and anon key.
 */
object SupabaseConfig {
    const val URL = "http://127.0.0.1:54321"
    const val ANON_KEY = "local-anon-key"
}

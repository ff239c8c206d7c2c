/*
 * Checks SupabaseAuthClient against the in-memory SupabaseStub, and checks its describeError
 * message mapping. The refresh test starts the stub before its first call and stops it in finally,
 * so the port is released even when an assertion fails. The describeError test needs no server: it
 * passes status codes and response bodies straight to the companion function and compares the
 * Arabic messages it returns.
 */
package com.pelrolio.app.core.auth

import com.pelrolio.app.SupabaseConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SupabaseStub

@RunWith(RobolectricTestRunner::class)
class SupabaseAuthClientTest {
    /**
     * The client uses the same URL and anon key that the stub binds to and checks, so a mismatch
     * would make every call answer 401.
     */
    private val client = SupabaseAuthClient(SupabaseConfig.URL, SupabaseConfig.ANON_KEY)

    @Test
    fun refreshGivesAFreshSessionForTheSameUser() {
        val stub = SupabaseStub().start()
        try {
            // The stub is left with confirmEmail false, so sign-up answers with a session and the
            // !! holds.
            val first = client.signUp("lina@example.com", "secret1")!!
            val fresh = client.refresh(first.refreshToken)
            assertEquals(first.userId, fresh.userId)
            assertEquals("lina@example.com", fresh.email)
            // The stub removes the used refresh token and issues new random tokens, so the access
            // token must differ.
            assertNotEquals(first.accessToken, fresh.accessToken)
            // The stub answers an unknown refresh token with 400 invalid_grant, and the client is
            // expected to throw for it.
            assertThrows(SupabaseAuthClient.AuthException::class.java) { client.refresh("not-a-token") }
        } finally {
            stub.stop()
        }
    }

    @Test
    fun describeErrorTranslatesWhatSupabaseSays() {
        fun describe(code: Int, body: String) = SupabaseAuthClient.describeError(code, body)
        // These cases show that the text is looked up in error_description, msg, message or error.
        assertEquals("البريد أو كلمة المرور غير صحيحة.", describe(400, """{"error":"invalid_grant","error_description":"Invalid login credentials"}"""))
        assertEquals("الحساب لم يُفعّل بعد. افتح رسالة التأكيد في بريدك.", describe(400, """{"msg":"Email not confirmed"}"""))
        assertEquals("هذا البريد مسجّل بالفعل. سجّل الدخول بدل إنشاء حساب.", describe(422, """{"msg":"User already registered"}"""))
        assertEquals("كلمة المرور قصيرة. الحد الأدنى 6 أحرف.", describe(422, """{"message":"Password should be at least 6 characters."}"""))
        assertEquals("صيغة البريد غير صحيحة.", describe(400, """{"error":"Unable to validate email address: invalid format"}"""))
        // error_description wins over msg.
        assertEquals("فشل الطلب (رمز 400): first", describe(400, """{"error_description":"first","msg":"Invalid login credentials"}"""))
        // Code 0 with an empty body stands for no connection at all.
        assertEquals("لا يوجد اتصال بالشبكة.", describe(0, ""))
        // An unmapped code with an empty body gets no detail suffix.
        assertEquals("فشل الطلب (رمز 503).", describe(503, ""))
        // A body that isn't JSON is cut to its first 200 characters.
        assertEquals("فشل الطلب (رمز 502): <html>" + "x".repeat(194), describe(502, "<html>" + "x".repeat(300)))
    }
}

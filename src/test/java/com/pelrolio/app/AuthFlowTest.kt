/*
 * Exercises sign-in, sign-up and sign-out end to end through MainActivity and the stub server,
 * checking both what the screen shows and what SessionStore holds afterwards. Each launch stands
 * for a new app start, which is how restoring a stored session is checked.
 */
package com.pelrolio.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.pelrolio.app.core.auth.SessionStore
import com.pelrolio.app.core.auth.SupabaseAuthClient
import com.pelrolio.app.core.family.FamilyRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest : AppTest() {
    private val signInButton = "تسجيل الدخول"
    /**
     * A dashboard label used as the sign that the signed-in screen has appeared.
     */
    private val dashboardMark = "عرض التطبيقات"

    @Test
    fun startOpensSignInWithoutSessionAndDashboardWithOne() {
        launch()
        rule.onNodeWithText(signInButton).assertIsDisplayed()
        storedAccount()
        // The second launch finds the session that storedAccount saved, so it should skip the
        // sign-in form.
        launch()
        waitForText(dashboardMark)
        rule.onNodeWithText("الأسرة").assertIsDisplayed()
    }

    @Test
    fun signInOpensDashboardAndAWrongPasswordShowsItsError() {
        // Creates the account through the client rather than AuthRepository, so the app starts on
        // the sign-in form.
        SupabaseAuthClient(SupabaseConfig.URL, SupabaseConfig.ANON_KEY).signUp("sara@example.com", "secret1")
        launch()
        type("البريد الإلكتروني", "sara@example.com")
        type("كلمة المرور", "wrong-one")
        click(signInButton)
        waitForText("البريد أو كلمة المرور غير صحيحة.")
        type("كلمة المرور", "secret1")
        click(signInButton)
        waitForText(dashboardMark)
        assertEquals("sara@example.com", SessionStore(context).load()?.email)
    }

    @Test
    fun signUpWaitsForConfirmationRefusesATakenEmailAndOpensDashboardWithASession() {
        stub.confirmEmail = true
        launch()
        type("البريد الإلكتروني", "new@example.com")
        type("كلمة المرور", "secret1")
        click("إنشاء حساب")
        waitForText("تم إنشاء الحساب. افتح رسالة التأكيد في بريدك ثم سجّل الدخول.")
        assertNull(SessionStore(context).load())
        // The same e-mail again, which is expected to be refused as already registered.
        click("إنشاء حساب")
        waitForText("هذا البريد مسجّل بالفعل. سجّل الدخول بدل إنشاء حساب.")
        stub.confirmEmail = false
        type("البريد الإلكتروني", "other@example.com")
        click("إنشاء حساب")
        waitForText(dashboardMark)
        assertEquals("other@example.com", SessionStore(context).load()?.email)
    }

    @Test
    fun signOutClearsTheSessionTellsTheServerAndOpensSignIn() {
        val session = storedAccount()
        launch()
        waitForText(dashboardMark)
        click("الإعدادات")
        click("تسجيل الخروج")
        waitForText(signInButton)
        assertNull(SessionStore(context).load())
        // Sign-out reaches the server on a background thread, so the test polls until the old
        // token no longer works for a REST call.
        rule.waitUntil(10_000) { runCatching { FamilyRepository().load(session.accessToken) }.isFailure }
        launch()
        rule.onNodeWithText(signInButton).assertIsDisplayed()
    }
}

package com.pelrolio.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pelrolio.app.core.auth.AuthRepository
import com.pelrolio.app.core.auth.SessionStore
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import stubs.SupabaseStub

/** Starts MainActivity as a user does, against the Supabase stand-in. */
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var stub: SupabaseStub
    private val started = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun startStub() {
        // Robolectric gives each test a new Application, but lifecycle's factory keeps the first one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        stub = SupabaseStub().start()
    }

    @After
    fun stopStub() {
        started.forEach { it.close() }
        stub.stop()
    }

    /** A new start: the app's running activity, if any, is closed first. */
    fun launch(): ActivityScenario<MainActivity> {
        started.forEach { it.close() }
        return ActivityScenario.launch(MainActivity::class.java).also { started += it }
    }

    /** A new account whose session is stored, as after a sign-up on an earlier start. */
    fun storedAccount(email: String = "user@example.com"): SessionStore.StoredSession =
        AuthRepository(context).signUp(email, "secret1").getOrThrow()!!

    fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun assertShown(vararg texts: String) = texts.forEach {
        assertTrue(it, rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty())
    }

    fun type(label: String, value: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
}

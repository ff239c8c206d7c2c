/*
 * Checks the family card against the stub server: a created family survives a relaunch, and a load
 * that fails while the server is down shows the no-connection message until a retry succeeds.
 */
package com.pelrolio.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FamilyTest : AppTest() {

    @Test
    fun theFormCreatesTheFamilyAndANewStartShowsIt() {
        storedAccount()
        launch()
        waitForText("إنشاء الأسرة")
        type("اسم الأسرة", "آل سالم")
        click("إنشاء الأسرة")
        waitForText("آل سالم")
        launch()
        waitForText("آل سالم")
        rule.onNodeWithText("إنشاء الأسرة").assertDoesNotExist()
    }

    @Test
    fun aFailedLoadShowsItsErrorAndRetryLoadsAgain() {
        storedAccount()
        stub.stop()
        launch()
        waitForText("لا يوجد اتصال بالشبكة.")
        stub.start()
        click("إعادة المحاولة")
        // Waits for the error to clear, then expects the create form, since the account has no
        // family yet.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("لا يوجد اتصال بالشبكة.").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("إنشاء الأسرة").assertExists()
    }
}

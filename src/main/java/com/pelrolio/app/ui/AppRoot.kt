/*
 * Renders the app's root: it observes the view model's state, applies the theme, and shows one
 * screen chosen by the state's screen value. Each screen gets the same state and calls back into
 * view model methods, so moving between screens works by changing that state.
 */
package com.pelrolio.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.viewmodel.compose.viewModel

import com.pelrolio.app.core.designsystem.BrandColors
import com.pelrolio.app.core.designsystem.PelroLioTheme
import com.pelrolio.app.feature.apps.AppsScreen
import com.pelrolio.app.feature.auth.AuthScreen
import com.pelrolio.app.feature.dashboard.DashboardScreen
import com.pelrolio.app.feature.settings.SettingsScreen

@Composable
fun AppRoot(model: AppViewModel = viewModel()) {
    // collectAsState recomposes AppRoot on each new state, so a changed screen value swaps the
    // displayed screen.
    val state by model.state.collectAsState()
    // The whole app is laid out right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        PelroLioTheme {
            Surface(Modifier.fillMaxSize(), color = BrandColors.navy) {
                Box(Modifier.fillMaxSize().background(BrandColors.navy)) {
                    when (state.screen) {
                        // Passing method references keeps the view model itself out of the screen
                        // composables.
                        Screen.AUTH -> AuthScreen(state, model::signIn, model::signUp)
                        // The apps and settings screens are reached from the dashboard, and both
                        // navigate back to it.
                        Screen.DASHBOARD -> DashboardScreen(state, model::refreshDevice, model::createFamily, model::loadFamily, { model.navigate(Screen.APPS) }, { model.navigate(Screen.SETTINGS) })
                        Screen.APPS -> AppsScreen(state) { model.navigate(Screen.DASHBOARD) }
                        Screen.SETTINGS -> SettingsScreen(state, { model.navigate(Screen.DASHBOARD) }, model::signOut)
                    }
                }
            }
        }
    }
}

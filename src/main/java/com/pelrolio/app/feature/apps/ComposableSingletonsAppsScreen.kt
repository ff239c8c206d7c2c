/*
 * Holds one reusable composable lambda, for a row-scoped slot such as button content, that draws a
 * fixed label in the brand teal colour.
 */
package com.pelrolio.app.feature.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pelrolio.app.core.designsystem.BrandColors

object ComposableSingletonsAppsScreen {
  internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("رجوع", color = BrandColors.teal)
  }

}

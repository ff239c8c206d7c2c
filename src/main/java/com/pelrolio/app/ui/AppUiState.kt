/*
 * Carries the UI state as one immutable value; each field is a val, so any change needs a new
 * instance.
 */
package com.pelrolio.app.ui

import com.pelrolio.app.core.device.DeviceSnapshot
import com.pelrolio.app.core.device.UnavailableFact
import com.pelrolio.app.core.family.Family

/**
 * Defaults start on the AUTH screen, configured, with nothing loaded, busy or in error.
 */
data class AppUiState(
  val screen: Screen = Screen.AUTH,
  val email: String? = null,
  val authBusy: Boolean = false,
  val authMessage: String? = null,
  val authError: String? = null,
  val configured: Boolean = true,
  val snapshot: DeviceSnapshot? = null,
  val loadingDevice: Boolean = false,
  val unavailableFacts: List<UnavailableFact> = emptyList(),
  val lastRefreshedMillis: Long? = null,
  val family: Family? = null,
  val familyLoaded: Boolean = false,
  val familyBusy: Boolean = false,
  val familyError: String? = null,
)

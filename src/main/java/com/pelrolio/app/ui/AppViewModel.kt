/*
 * Keeps the app's screen state in one StateFlow and updates it from sign-in, device and family
 * work. Each action copies the current AppUiState with some fields changed. Repository calls run
 * on Dispatchers.IO inside viewModelScope, and their results are written back when they finish. A
 * session restored at construction picks the first screen and starts the family load; a later
 * sign-in does the same through startAuth. The device refresh runs at every start, signed in or
 * not.
 */
package com.pelrolio.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelrolio.app.core.auth.AuthRepository
import com.pelrolio.app.core.auth.SessionStore
import com.pelrolio.app.core.device.DeviceRepository
import com.pelrolio.app.core.family.FamilyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val authRepository = AuthRepository(application)
    private val deviceRepository = DeviceRepository(application)
    private val familyRepository = FamilyRepository()
    /**
     * This is read once to set the initial state and drive init. Later methods call restore()
     * again, so they use whatever the store holds at call time.
     */
    private val restoredSession = authRepository.restore()

    private val _state = MutableStateFlow(
        AppUiState(
            screen = if (restoredSession != null) Screen.DASHBOARD else Screen.AUTH,
            email = restoredSession?.email,
            configured = authRepository.configured,
            unavailableFacts = deviceRepository.unavailableFacts(),
        ),
    )

    val state: StateFlow<AppUiState> = _state.asStateFlow()

    init {
        refreshDevice()
        // This must run after _state is assigned, because Kotlin runs property initializers and
        // init blocks in source order and refreshDevice reads _state.
        if (restoredSession != null) loadFamily()
    }

    fun loadFamily() {
        // With no stored session the call does nothing, and familyLoaded keeps its current value.
        val session = authRepository.restore() ?: return
        viewModelScope.launch {
            // runCatching inside withContext turns any thrown error into a Result, so a failure
            // becomes familyError instead of escaping the coroutine. familyLoaded is set to true
            // on both outcomes.
            withContext(Dispatchers.IO) { runCatching { familyRepository.load(session.accessToken) } }
                .onSuccess { family -> _state.value = _state.value.copy(family = family, familyLoaded = true, familyError = null) }
                .onFailure { error -> _state.value = _state.value.copy(familyLoaded = true, familyError = error.message) }
        }
    }

    fun createFamily(name: String) {
        val session = authRepository.restore() ?: return
        // familyBusy blocks a second create while one is in flight. It is cleared on both success
        // and failure.
        if (_state.value.familyBusy) return
        _state.value = _state.value.copy(familyBusy = true, familyError = null)
        viewModelScope.launch {
            withContext(Dispatchers.IO) { runCatching { familyRepository.create(session.accessToken, session.userId, name) } }
                .onSuccess { family -> _state.value = _state.value.copy(family = family, familyLoaded = true, familyBusy = false) }
                .onFailure { error -> _state.value = _state.value.copy(familyBusy = false, familyError = error.message) }
        }
    }

    fun navigate(screen: Screen) {
        _state.value = _state.value.copy(screen = screen)
    }

    fun refreshDevice() {
        _state.value = _state.value.copy(loadingDevice = true)
        viewModelScope.launch {
            // A failed snapshot keeps the previous one. lastRefreshedMillis and loadingDevice are still
            // updated, so a failure also ends the busy state.
            val snapshot = withContext(Dispatchers.IO) { runCatching { deviceRepository.snapshot() }.getOrNull() }
            _state.value = _state.value.copy(
                snapshot = snapshot ?: _state.value.snapshot,
                loadingDevice = false,
                lastRefreshedMillis = System.currentTimeMillis(),
            )
        }
    }

    fun signIn(email: String, password: String) {
        startAuth { authRepository.signIn(email, password) }
    }

    fun signUp(email: String, password: String) {
        startAuth { authRepository.signUp(email, password) }
    }

    /**
     * signIn and signUp share this method. A success with a null session leaves the user on the
     * current screen with a fixed message. A non-null session moves to the dashboard and starts
     * the device and family loads.
     */
    private fun startAuth(call: () -> Result<SessionStore.StoredSession?>) {
        // Extra calls made while an auth request is pending are ignored.
        if (_state.value.authBusy) return
        _state.value = _state.value.copy(authBusy = true, authMessage = null, authError = null)
        viewModelScope.launch {
            val outcome = withContext(Dispatchers.IO) { call() }
            outcome.onSuccess { session ->
                if (session == null) {
                    _state.value = _state.value.copy(authBusy = false, authMessage = "تم إنشاء الحساب. افتح رسالة التأكيد في بريدك ثم سجّل الدخول.")
                } else {
                    _state.value = _state.value.copy(screen = Screen.DASHBOARD, email = session.email, authBusy = false, authError = null)
                    refreshDevice()
                    loadFamily()
                }
            }.onFailure { error -> _state.value = _state.value.copy(authBusy = false, authError = error.message ?: "فشل غير معروف.") }
        }
    }

    fun signOut() {
        authRepository.signOut()
        // Only the listed fields are reset; others, such as snapshot and lastRefreshedMillis, keep
        // their values.
        _state.value = _state.value.copy(
            screen = Screen.AUTH,
            email = null,
            authMessage = null,
            authError = null,
            family = null,
            familyLoaded = false,
        )
    }
}

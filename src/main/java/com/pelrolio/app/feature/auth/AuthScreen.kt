/*
 * Draws the sign-in form and hands the typed e-mail and password to one of two callbacks, while
 * the caller's AppUiState supplies authBusy, authError and authMessage back to it. The busy flag
 * disables the fields and both buttons together, so no second request can start mid-flight. Error
 * text appears in the theme's error colour and other messages in teal, both below the buttons.
 */
package com.pelrolio.app.feature.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.pelrolio.app.core.designsystem.BrandColors
import com.pelrolio.app.core.designsystem.BrandHeader
import com.pelrolio.app.core.designsystem.SectionCard
import com.pelrolio.app.ui.AppUiState

/** Sign-in and sign-up share the two fields; both buttons wait while a request is in flight. */
@Composable
fun AuthScreen(
    state: AppUiState,
    onSignIn: (String, String) -> Unit,
    onSignUp: (String, String) -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes and process recreation;
    // the text lives in this screen, not in AppUiState.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 28.dp),
    ) {
        BrandHeader("سمارت فون ون", "سجّل الدخول إلى حسابك")
        Spacer(Modifier.height(18.dp))
        SectionCard("الحساب") {
            // Field labels double as test handles: AppTest.type finds a text field by its label
            // text.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                enabled = !state.authBusy,
                label = { Text("البريد الإلكتروني") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                enabled = !state.authBusy,
                label = { Text("كلمة المرور") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(14.dp))
            // The e-mail is trimmed of surrounding spaces but the password is sent exactly as
            // typed; while busy, only this button's label changes, to show that a request is in
            // progress.
            Button(
                onClick = { onSignIn(email.trim(), password) },
                enabled = !state.authBusy,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandColors.blue, contentColor = BrandColors.white),
            ) { Text(if (state.authBusy) "جارٍ الاتصال" else "تسجيل الدخول") }
            Spacer(Modifier.height(8.dp))
            // Sign-up sends the same two fields; its label stays fixed while busy.
            OutlinedButton(
                onClick = { onSignUp(email.trim(), password) },
                enabled = !state.authBusy,
                modifier = Modifier.fillMaxWidth().height(46.dp),
            ) { Text("إنشاء حساب") }
            // Both messages show together if the state carries both, and each adds its 8 dp gap
            // only when present.
            state.authError?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            state.authMessage?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = BrandColors.teal, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

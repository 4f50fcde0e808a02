package com.meltaza.studymate.presentation.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.presentation.common.StudyMateLogo
import com.meltaza.studymate.presentation.common.motion.BusyContent
import com.meltaza.studymate.presentation.common.motion.MotionButton
import com.meltaza.studymate.presentation.common.motion.MotionMessage
import com.meltaza.studymate.presentation.common.motion.MotionTextButton
import com.meltaza.studymate.ui.theme.Ink
import com.meltaza.studymate.ui.theme.Lime
import org.koin.compose.viewmodel.koinViewModel

/**
 * Email/password sign-in and account creation, Google sign-in where available, password reset.
 * Shown as the first-run gate (`onAuthenticationSuccess`, `onSkip`) and inside Settings' account
 * dialog (`onBack`, `onSignedIn`). Leaving the gate either way marks it seen.
 */
@Composable
fun AuthScreen(
    onAuthenticationSuccess: () -> Unit = {},
    onSkip: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    onSignedIn: () -> Unit = onAuthenticationSuccess,
    modifier: Modifier = Modifier,
) {
    val viewModel: AuthViewModel = koinViewModel()
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val signedIn by rememberUpdatedState(onSignedIn)

    LaunchedEffect(state.isSignedIn) {
        if (state.isSignedIn) {
            viewModel.markGateSeen()
            signedIn()
        }
    }

    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            StudyMateLogo(Modifier.size(88.dp))
            val signUp = state.mode == AuthMode.SIGN_UP
            Text(
                stringResource(if (signUp) R.string.auth_title_sign_up else R.string.auth_title_sign_in),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(R.string.auth_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            OutlinedTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                label = { Text(stringResource(R.string.auth_email_label)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = state.password,
                onValueChange = viewModel::onPasswordChange,
                label = { Text(stringResource(R.string.auth_password_label)) },
                supportingText = if (state.password.length < AuthUiState.MIN_PASSWORD_LENGTH) {
                    { Text(stringResource(R.string.auth_password_hint_fmt, AuthUiState.MIN_PASSWORD_LENGTH)) }
                } else null,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            MotionMessage(state.errorMessage) { Text(it, color = MaterialTheme.colorScheme.error) }
            MotionMessage(state.infoMessage) { Text(it, color = MaterialTheme.colorScheme.primary) }
            MotionButton(
                onClick = viewModel::submit,
                enabled = state.canSubmit,
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Lime, contentColor = Ink),
            ) {
                BusyContent(
                    isBusy = state.isLoading,
                    busyContent = { CircularProgressIndicator(Modifier.size(22.dp), color = Ink, strokeWidth = 2.dp) },
                ) {
                    Text(stringResource(if (signUp) R.string.auth_create_account else R.string.auth_sign_in))
                }
            }
            if (state.isGoogleAvailable) {
                OutlinedButton(
                    onClick = { viewModel.signInWithGoogle(context) },
                    enabled = !state.isBusy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                ) {
                    BusyContent(
                        isBusy = state.isGoogleLoading,
                        busyContent = { CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) },
                    ) { Text(stringResource(R.string.auth_continue_google)) }
                }
            }
            MotionTextButton(onClick = viewModel::toggleMode, enabled = !state.isBusy) {
                Text(stringResource(if (signUp) R.string.auth_switch_to_sign_in else R.string.auth_switch_to_sign_up))
            }
            if (!signUp) {
                MotionTextButton(onClick = viewModel::sendPasswordReset, enabled = !state.isBusy) {
                    Text(stringResource(R.string.auth_forgot_password))
                }
            }
            val leave = onSkip ?: onBack
            if (leave != null) {
                MotionTextButton(onClick = {
                    viewModel.markGateSeen()
                    leave()
                }) {
                    Text(
                        stringResource(if (onSkip != null) R.string.auth_skip else R.string.action_back),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/*
 * Shows the phone-number registration form and hands the user on to code entry. State flows one
 * way from RegisterViewModel.uiState into the composables, while text edits and the Send Code tap
 * go back through onPhoneNumberChanged and register. Once the view model sets otpSentTo, the
 * effect below calls onNavigateToOtp with that number and then onNavigatedToOtp. That call clears
 * otpSentTo, so the hand-off happens once per successful send.
 */
package com.pelvafen.app.presentation.screens.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

@Composable
fun RegisterScreen(
    onNavigateToOtp: (String) -> Unit,
    viewModel: RegisterViewModel = hiltViewModel(),
) {
    // Delegated read: every new state the view model emits recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on otpSentTo, so the block reruns only when that value changes. After onNavigatedToOtp
    // resets it to null, the rerun finds nothing and does not navigate again.
    LaunchedEffect(uiState.otpSentTo) {
        uiState.otpSentTo?.let {
            onNavigateToOtp(it)
            viewModel.onNavigatedToOtp()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("Minaki-X", style = MaterialTheme.typography.headlineMedium)
        Text("Register with your phone number to receive a verification code.")
        // Disabled while a request is in flight, so the number being sent cannot be edited under
        // it. Each keystroke goes to onPhoneNumberChanged, which also clears any error.
        OutlinedTextField(
            value = uiState.phoneNumber,
            onValueChange = viewModel::onPhoneNumberChanged,
            modifier = Modifier.fillMaxWidth(),
            label = PhoneNumberFieldTexts.label,
            placeholder = PhoneNumberFieldTexts.placeholder,
            supportingText = PhoneNumberFieldTexts.supportingText,
            enabled = !uiState.isLoading,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )
        uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Disabled while loading, so a second tap cannot start a second register call before the
        // first one answers.
        Button(
            onClick = viewModel::register,
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading
        ) {
            // While loading, the spinner takes the label's place inside the same button.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Send Code")
            }
        }
    }
}

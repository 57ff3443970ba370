/*
 * Collects the one-time code for the phone number passed in and submits it through OtpViewModel.
 * The ViewModel owns the code text, loading flag, error, resend countdown and success flag; the
 * screen renders them and forwards input and taps. When verification succeeds it calls
 * onNavigateToDashboard once.
 */
package com.pelvafen.app.presentation.screens.otp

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
import androidx.compose.material3.TextButton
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
fun OtpScreen(
    phoneNumber: String,
    onNavigateToDashboard: () -> Unit,
    viewModel: OtpViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on isSuccess, so navigation fires when the flag turns true, not on every
    // recomposition.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) onNavigateToDashboard()
    }

    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("Verify your number", style = MaterialTheme.typography.headlineMedium)
        Text("Enter the 6-digit code sent to $phoneNumber")
        // The field shows uiState.otp, so whatever onOtpChanged puts in the state is what appears.
        // The number-password keyboard gives digits and hides them.
        OutlinedTextField(
            value = uiState.otp,
            onValueChange = viewModel::onOtpChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("6-digit code") },
            enabled = !uiState.isLoading,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )
        uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Verifies against the phoneNumber parameter, not a value in the state.
        Button(
            onClick = { viewModel.verifyOtp(phoneNumber) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading
        ) {
            // The spinner stands in for the label while a call runs; the field and button are
            // disabled meanwhile.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Verify")
            }
        }
        TextButton(onClick = viewModel::resendOtp, enabled = uiState.canResend) {
            // With canResend false the label counts down, e.g. a resendCountdown of 42 reads
            // "Resend code in 42s".
            Text(if (uiState.canResend) "Resend code" else "Resend code in ${uiState.resendCountdown}s")
        }
    }
}

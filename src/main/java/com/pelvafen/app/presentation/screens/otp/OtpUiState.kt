package com.pelvafen.app.presentation.screens.otp

/**
 * UI state for the OTP screen; resendCountdown counts the seconds left before canResend.
 */
data class OtpUiState(
    val otp: String = "",
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val error: String? = null,
    val resendCountdown: Int = 0,
    val canResend: Boolean = false
)

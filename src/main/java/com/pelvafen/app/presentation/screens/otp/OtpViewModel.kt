/*
 * Drives the OTP verification screen through a single StateFlow of OtpUiState that every method
 * updates with copy. onOtpChanged cleans the typed code, and verifyOtp checks its length before
 * calling the use case and mapping the Resource result into loading, success or error fields. A
 * resend cooldown starts when the view model is created and again after each accepted resend, and
 * while it runs canResend stays false.
 */
package com.pelvafen.app.presentation.screens.otp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvafen.app.domain.usecase.VerifyOtpUseCase
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Seconds the countdown starts from, and so the number of one-second ticks before canResend turns
 * true.
 */
private const val RESEND_COOLDOWN_SECONDS = 60

/**
 * ViewModel for the OTP verification screen.
 *
 * Features:
 * - 6-digit OTP input validation
 * - Verification through the verify OTP use case
 * - Resend OTP with cooldown timer
 */
class OtpViewModel @Inject constructor(
    private val verifyOtpUseCase: VerifyOtpUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OtpUiState())
    val uiState: StateFlow<OtpUiState> = _uiState.asStateFlow()

    /**
     * Holds the one running countdown loop so that a restart or onCleared can cancel it.
     */
    private var resendCountdownJob: Job? = null

    init {
        startResendCountdown()
    }

    /**
     * Update the OTP input value.
     * Only accepts numeric digits and limits to 6 characters.
     */
    fun onOtpChanged(otp: String) {
        // Non-digits are dropped before truncating, so "12-34 5678" becomes "123456".
        val filtered = otp.filter { it.isDigit() }.take(6)
        _uiState.update { it.copy(otp = filtered, error = null) }
    }

    /**
     * Verify the OTP with the running authentication backend.
     *
     * @param phoneNumber The phone number associated with the verification
     */
    fun verifyOtp(phoneNumber: String) {
        // The code is read once here, so edits made while the request runs don't change what is
        // sent.
        val currentOtp = _uiState.value.otp
        if (currentOtp.length != 6) {
            _uiState.update { it.copy(error = "Please enter all 6 digits") }
            return
        }

        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch {
            val result = verifyOtpUseCase(
                phoneNumber = phoneNumber,
                otp = currentOtp,
            )

            when (result) {
                is Resource.Loading -> {
                    _uiState.update { it.copy(isLoading = true) }
                }
                is Resource.Success -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isSuccess = true,
                        )
                    }
                }
                is Resource.Error -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isSuccess = false,
                            error = result.error.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Request a new OTP code. Resets the resend cooldown timer.
     */
    fun resendOtp() {
        val currentState = _uiState.value
        // Calls made while the cooldown is still running do nothing.
        if (!currentState.canResend) return

        startResendCountdown()

        _uiState.update {
            it.copy(
                otp = "",
                error = null,
                canResend = false,
            )
        }
    }

    /**
     * Start/reset the 60-second resend countdown.
     */
    private fun startResendCountdown() {
        // Cancelling first keeps two loops from each decrementing the count, which would make it
        // fall twice per second.
        resendCountdownJob?.cancel()

        _uiState.update { it.copy(resendCountdown = RESEND_COOLDOWN_SECONDS, canResend = false) }

        resendCountdownJob = viewModelScope.launch {
            // The loop reads the live count, so starting from 60 it runs 60 ticks, and only the
            // last tick (count 0) sets canResend to true.
            while (_uiState.value.resendCountdown > 0) {
                delay(1000L)
                _uiState.update {
                    val newCount = it.resendCountdown - 1
                    it.copy(
                        resendCountdown = newCount,
                        canResend = newCount <= 0,
                    )
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        resendCountdownJob?.cancel()
    }
}

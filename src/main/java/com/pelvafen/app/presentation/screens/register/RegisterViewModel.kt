/*
 * Holds the registration form's state and sends the phone number to LoginUseCase. The screen reads
 * uiState and calls onPhoneNumberChanged, register and, after navigating, onNavigatedToOtp. Every
 * change goes through _uiState.update on a copy of the current state. otpSentTo acts as a one-shot
 * signal: it is set on success and cleared by onNavigatedToOtp.
 */
package com.pelvafen.app.presentation.screens.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvafen.app.domain.usecase.LoginUseCase
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * otpSentTo holds the number once the backend has sent its code, until the screen navigates on.
 */
data class RegisterUiState(
    val phoneNumber: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val otpSentTo: String? = null
)

class RegisterViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RegisterUiState())
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    /**
     * Any edit drops the previous error, so a stale message does not stay under a corrected
     * number.
     */
    fun onPhoneNumberChanged(phoneNumber: String) {
        _uiState.update { it.copy(phoneNumber = phoneNumber, error = null) }
    }

    /**
     * Only the value sent is trimmed, not the stored field: typing " 254712345678 " sends and
     * later reports "254712345678", while the field keeps the spaces. isLoading is set before the
     * coroutine starts, so the screen disables its input at once. Success stores the trimmed
     * number in otpSentTo, Error shows the error's message, and both clear isLoading.
     */
    fun register() {
        val phoneNumber = _uiState.value.phoneNumber.trim()
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = loginUseCase(phoneNumber)) {
                is Resource.Success -> _uiState.update { it.copy(isLoading = false, otpSentTo = phoneNumber) }
                is Resource.Error -> _uiState.update { it.copy(isLoading = false, error = result.error.message) }
                is Resource.Loading -> Unit
            }
        }
    }

    fun onNavigatedToOtp() {
        _uiState.update { it.copy(otpSentTo = null) }
    }
}

/*
 * Keeps the settings screen state in a StateFlow, filled from the cached user when the view model
 * is created, and writes partner changes back through the repository. Text edits change only the
 * in-memory state. savePartner and removePartner copy the cached user, save it, and then mirror
 * the result into the state. isSaved stays true after a save until clearSavedFlag or removePartner
 * resets it.
 */
package com.pelvafen.app.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvafen.app.domain.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        loadUserProfile()
    }

    private fun loadUserProfile() {
        viewModelScope.launch {
            // With no cached user the state keeps its defaults; a null partner number is shown as
            // empty text.
            authRepository.getCachedUser()?.let { user ->
                _uiState.update {
                    it.copy(
                        phoneNumber = user.phoneNumber,
                        partnerPhone = user.partnerPhoneNumber ?: "",
                        hasActivePartner = user.hasActivePartner
                    )
                }
            }
        }
    }

    fun onPartnerPhoneChanged(phone: String) {
        _uiState.update { it.copy(partnerPhone = phone, errorMessage = null) }
    }

    fun savePartner() {
        // Input is trimmed first, so whitespace-only text such as "  " returns here without
        // changing any state.
        val phone = _uiState.value.partnerPhone.trim()
        if (phone.isBlank()) return

        // isSaving is set before the coroutine starts, so observers see the busy state at once.
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }

        viewModelScope.launch {
            try {
                // Update the user's partner info
                val currentUser = authRepository.getCachedUser()
                // A missing cached user throws through error(), which the catch below turns into
                // the "Failed to save partner" message.
                if (currentUser != null) {
                    authRepository.saveUser(
                        currentUser.copy(
                            partnerPhoneNumber = phone,
                            hasActivePartner = true
                        )
                    )
                } else error("Failed to save partner")
                _uiState.update { it.copy(isSaving = false, isSaved = true, hasActivePartner = true) }
            } catch (e: Exception) {
                // isSaving is cleared on failure too, and the typed partner phone is kept.
                _uiState.update { it.copy(isSaving = false, errorMessage = e.message ?: "Failed to save partner") }
            }
        }
    }

    fun removePartner() {
        viewModelScope.launch {
            try {
                val currentUser = authRepository.getCachedUser()
                if (currentUser != null) {
                    authRepository.saveUser(
                        currentUser.copy(
                            partnerPhoneNumber = null,
                            hasActivePartner = false
                        )
                    )
                }
                // State is cleared even when no cached user exists and nothing was saved.
                _uiState.update { it.copy(partnerPhone = "", hasActivePartner = false, isSaved = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.message ?: "Failed to remove partner") }
            }
        }
    }

    /**
     * Resets isSaved after a successful save; removePartner also resets it.
     */
    fun clearSavedFlag() {
        _uiState.update { it.copy(isSaved = false) }
    }
}

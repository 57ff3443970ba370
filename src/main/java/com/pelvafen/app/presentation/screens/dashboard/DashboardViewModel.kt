/*
 * Holds the dashboard's UI state and drives VPN start and stop. Two flows from GetVpnStatusUseCase
 * are collected for the ViewModel's lifetime and copied into the state, while the account fields
 * come from the cached user only when loadUser is called. toggleVpn reports its outcome through
 * isVpnLoading and errorMessage; the shown status itself only changes through the status flow.
 */
package com.pelvafen.app.presentation.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvafen.app.domain.model.VpnStatus
import com.pelvafen.app.domain.repository.AuthRepository
import com.pelvafen.app.domain.usecase.GetVpnStatusUseCase
import com.pelvafen.app.domain.usecase.StartVpnUseCase
import com.pelvafen.app.domain.usecase.StopVpnUseCase
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel @Inject constructor(
    private val startVpnUseCase: StartVpnUseCase,
    private val stopVpnUseCase: StopVpnUseCase,
    private val getVpnStatusUseCase: GetVpnStatusUseCase,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        // Separate coroutines so a slow or silent flow never holds back the other; both stop when
        // viewModelScope is cancelled.
        viewModelScope.launch {
            getVpnStatusUseCase.observeStatus().collect { status ->
                _uiState.update { it.copy(vpnStatus = status) }
            }
        }
        viewModelScope.launch {
            getVpnStatusUseCase.observeBlocklistStats().collect { stats ->
                _uiState.update { it.copy(blocklistStats = stats) }
            }
        }
    }

    /** Reads the saved user again, e.g. after the partner was changed in Settings. */
    fun loadUser() {
        viewModelScope.launch {
            // No cached user leaves the account fields as they were.
            authRepository.getCachedUser()?.let { user ->
                _uiState.update {
                    it.copy(
                        phoneNumber = user.phoneNumber,
                        isLocked = user.isLocked,
                        hasActivePartner = user.hasActivePartner,
                        partnerPhoneNumber = user.partnerPhoneNumber
                    )
                }
            }
        }
    }

    /** Starts protection when disconnected, stops it when connected. */
    fun toggleVpn() {
        // Read at tap time, before any status change the call may cause.
        val connected = _uiState.value.vpnStatus == VpnStatus.Connected
        _uiState.update { it.copy(isVpnLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result = if (connected) stopVpnUseCase() else startVpnUseCase()
            _uiState.update {
                // An Error result shows its AppError text; any other result leaves the message
                // cleared at the start.
                it.copy(isVpnLoading = false, errorMessage = (result as? Resource.Error)?.error?.message)
            }
        }
    }
}

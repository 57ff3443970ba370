package com.pelvafen.app.presentation.screens.dashboard

import com.pelvafen.app.domain.model.BlocklistStats
import com.pelvafen.app.domain.model.VpnStatus

/**
 * UI state for the Dashboard screen.
 */
data class DashboardUiState(
    val vpnStatus: VpnStatus = VpnStatus.Disconnected,
    val isLocked: Boolean = false,
    val phoneNumber: String = "",
    val hasActivePartner: Boolean = false,
    val partnerPhoneNumber: String? = null,
    val blocklistStats: BlocklistStats = BlocklistStats(),
    val isVpnLoading: Boolean = false,
    val errorMessage: String? = null
)

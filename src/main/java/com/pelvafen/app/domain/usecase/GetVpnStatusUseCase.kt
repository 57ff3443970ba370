/*
 * Passes VpnRepository's status and blocklist statistics flows through to observers, holding no
 * state of its own.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.model.BlocklistStats
import com.pelvafen.app.domain.model.VpnStatus
import com.pelvafen.app.domain.repository.VpnRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetVpnStatusUseCase @Inject constructor(
    private val vpnRepository: VpnRepository
) {
    fun observeStatus(): Flow<VpnStatus> = vpnRepository.vpnStatus

    fun observeBlocklistStats(): Flow<BlocklistStats> = vpnRepository.blocklistStats
}

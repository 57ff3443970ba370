/*
 * Declares VPN control: starting and stopping the tunnel, reading its status once or as a flow,
 * checking the permission and observing blocklist statistics.
 */
package com.pelvafen.app.domain.repository

import com.pelvafen.app.domain.model.BlocklistStats
import com.pelvafen.app.domain.model.DnsConfig
import com.pelvafen.app.domain.model.VpnStatus
import com.pelvafen.app.domain.util.Resource
import kotlinx.coroutines.flow.Flow

interface VpnRepository {
    val vpnStatus: Flow<VpnStatus>
    val blocklistStats: Flow<BlocklistStats>
    /**
     * Passing null leaves the choice of DnsConfig to the implementation.
     */
    suspend fun startVpn(config: DnsConfig? = null): Resource<Unit>
    suspend fun stopVpn(): Resource<Unit>
    suspend fun getCurrentStatus(): VpnStatus
    suspend fun isVpnPermissionGranted(): Boolean
}

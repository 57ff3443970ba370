/*
 * Starts and stops the VPN service through intents and keeps its own record of whether the VPN is
 * connected. startVpn first checks the system VPN consent, then sends a foreground-start intent.
 * stopVpn sends a plain service intent carrying the stop action. Within this class the status flow
 * changes only right after an intent is sent, so it reflects what was requested.
 */
package com.pelvafen.app.data.repository

import android.content.Context
import android.content.Intent
import android.net.VpnService

import androidx.core.content.ContextCompat

import com.pelvafen.app.domain.model.BlocklistStats
import com.pelvafen.app.domain.model.DnsConfig
import com.pelvafen.app.domain.model.VpnStatus
import com.pelvafen.app.domain.repository.VpnRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import com.pelvafen.app.service.DohVpnService

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class VpnRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : VpnRepository {

    private val _vpnStatus = MutableStateFlow(VpnStatus.Disconnected)
    override val vpnStatus: Flow<VpnStatus> = _vpnStatus.asStateFlow()

    private val _blocklistStats = MutableStateFlow(BlocklistStats())
    override val blocklistStats: Flow<BlocklistStats> = _blocklistStats.asStateFlow()

    /**
     * config is accepted but not placed on the intent, so the service receives only the start
     * action.
     */
    override suspend fun startVpn(config: DnsConfig?): Resource<Unit> {
        if (!isVpnPermissionGranted()) {
            return Resource.Error(AppError.VpnPermissionDenied())
        }
        return try {
            val intent = Intent(context, DohVpnService::class.java).apply {
                action = "com.pelvafen.app.action.START_VPN"
            }
            // startForegroundService is used so the service can be started on newer Android
            // versions while the app may be in the background.
            ContextCompat.startForegroundService(context, intent)
            // Connected is set as soon as the intent is sent. If the send throws, the status is
            // left unchanged and an Error is returned.
            _vpnStatus.value = VpnStatus.Connected
            Resource.Success(Unit)
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    override suspend fun stopVpn(): Resource<Unit> {
        return try {
            val intent = Intent(context, DohVpnService::class.java).apply {
                action = "com.pelvafen.app.action.STOP_VPN"
            }
            // The stop request goes through startService with a stop action, so the service
            // handles it as a command.
            context.startService(intent)
            _vpnStatus.value = VpnStatus.Disconnected
            Resource.Success(Unit)
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    override suspend fun getCurrentStatus(): VpnStatus {
        return _vpnStatus.value
    }

    override suspend fun isVpnPermissionGranted(): Boolean {
        // VpnService.prepare returns null once the user has approved this app as a VPN, and
        // otherwise returns an Intent for the consent dialog.
        return VpnService.prepare(context) == null
    }
}

/*
 * Starts the VPN through the repository only once it reports that VPN permission is granted;
 * otherwise it returns a permission-denied error without calling startVpn.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.model.DnsConfig
import com.pelvafen.app.domain.repository.VpnRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject

class StartVpnUseCase @Inject constructor(
    private val vpnRepository: VpnRepository,
) {

    /**
     * A null config is passed straight through to startVpn.
     */
    suspend operator fun invoke(config: DnsConfig? = null): Resource<Unit> {
        return if (vpnRepository.isVpnPermissionGranted()) {
            vpnRepository.startVpn(config)
        } else {
            Resource.Error(AppError.VpnPermissionDenied())
        }
    }
}

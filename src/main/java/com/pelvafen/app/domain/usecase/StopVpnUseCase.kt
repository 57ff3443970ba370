/*
 * Stops the VPN by delegating to the repository and returning its result unchanged, with no
 * permission check.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.repository.VpnRepository
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject

class StopVpnUseCase @Inject constructor(
    private val vpnRepository: VpnRepository,
) {

    suspend operator fun invoke(): Resource<Unit> {
        return vpnRepository.stopVpn()
    }
}

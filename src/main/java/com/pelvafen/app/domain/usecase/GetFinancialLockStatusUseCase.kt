/*
 * Takes a snapshot of the three financial firewall permissions from FinancialRepository as a
 * PermissionState, calling the overlay, USSD and notification checks in that order.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.repository.FinancialRepository
import javax.inject.Inject

class GetFinancialLockStatusUseCase @Inject constructor(
    private val financialRepository: FinancialRepository
) {
    data class PermissionState(
        val isOverlayGranted: Boolean,
        val isUssdBlockingGranted: Boolean,
        val isNotificationAccessGranted: Boolean
    ) {
        /**
         * This is true only when all three are granted; for example, granted overlay and USSD but
         * no notification access give false.
         */
        val allGranted: Boolean
            get() = isOverlayGranted && isUssdBlockingGranted && isNotificationAccessGranted
    }

    suspend operator fun invoke(): PermissionState {
        return PermissionState(
            isOverlayGranted = financialRepository.isOverlayPermissionGranted(),
            isUssdBlockingGranted = financialRepository.isUssdBlockingGranted(),
            isNotificationAccessGranted = financialRepository.isNotificationAccessGranted()
        )
    }
}

/*
 * Exposes the repository's financial lock status flow as it is, so collectors receive whatever
 * updates the repository emits.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.model.FinancialLockStatus
import com.pelvafen.app.domain.repository.FinancialRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class MonitorFinancialTransactionsUseCase @Inject constructor(
    private val financialRepository: FinancialRepository,
) {
    fun observe(): Flow<FinancialLockStatus> = financialRepository.financialLockStatus
}

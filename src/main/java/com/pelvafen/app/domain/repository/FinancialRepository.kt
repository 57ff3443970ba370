/*
 * Declares the financial firewall's data access: a lock status stream, reporting and listing
 * transactions, syncing the blocklist, blocked USSD codes and three permission checks.
 */
package com.pelvafen.app.domain.repository

import com.pelvafen.app.domain.model.FinancialLockStatus
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.UssdCode
import com.pelvafen.app.domain.util.Resource
import kotlinx.coroutines.flow.Flow

interface FinancialRepository {
    val financialLockStatus: Flow<FinancialLockStatus>
    suspend fun reportTransaction(transaction: FinancialTransaction): Resource<Unit>
    suspend fun syncBlocklist(): Resource<Unit>
    /**
     * Callers that omit limit pass 20.
     */
    suspend fun getRecentTransactions(limit: Int = 20): Resource<List<FinancialTransaction>>
    suspend fun getBlockedUssdCodes(): Resource<List<UssdCode>>
    /**
     * BlockStkPushUseCase checks this before reporting a blocked payment, and
     * GetFinancialLockStatusUseCase reads all three checks.
     */
    suspend fun isOverlayPermissionGranted(): Boolean
    suspend fun isUssdBlockingGranted(): Boolean
    suspend fun isNotificationAccessGranted(): Boolean
}

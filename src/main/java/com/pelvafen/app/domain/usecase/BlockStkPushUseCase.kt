/*
 * Decides whether an STK push to a paybill or till number is blocked by looking the number up in
 * the KnownBettingData provider maps. A match first needs overlay permission and is then reported
 * to FinancialRepository as a blocked MpesaStkPush transaction. Numbers with no match return
 * Success with isBlocked false and report nothing.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.KnownBettingData
import com.pelvafen.app.domain.model.TransactionType
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import java.util.UUID
import javax.inject.Inject

/**
 * Financial Firewall use cases
 */
class BlockStkPushUseCase @Inject constructor(
    private val financialRepository: FinancialRepository
) {
    /**
     * Unmatched numbers give isBlocked false with null providerName and transactionId, while a
     * blocked payment carries the UUID of its reported transaction.
     */
    data class BlockResult(
        val isBlocked: Boolean,
        val providerName: String?,
        val transactionId: String? = null
    )

    suspend operator fun invoke(
        paybillOrTill: String,
        amount: Double? = null,
        details: String? = null
    ): Resource<BlockResult> {
        val providerName = identifyProvider(paybillOrTill)
        if (providerName != null) {
            // Check overlay permission first
            val hasOverlay = financialRepository.isOverlayPermissionGranted()
            // Without overlay permission a matched payment is neither reported nor returned as
            // blocked; the caller gets an Error instead.
            if (!hasOverlay) {
                return Resource.Error(AppError.OverlayPermissionDenied())
            }

            val transaction = FinancialTransaction(
                id = UUID.randomUUID().toString(),
                type = TransactionType.MpesaStkPush,
                amount = amount,
                paybillOrTill = paybillOrTill,
                providerName = providerName,
                wasBlocked = true,
                details = details
            )

            // Success becomes a blocked BlockResult, an Error passes its error through, and
            // Loading is passed on as a new Loading.
            return financialRepository.reportTransaction(transaction).let { result ->
                when (result) {
                    is Resource.Success -> Resource.Success(
                        BlockResult(true, providerName, transaction.id)
                    )
                    is Resource.Error -> Resource.Error(result.error)
                    is Resource.Loading -> Resource.Loading()
                }
            }
        }

        return Resource.Success(BlockResult(false, null))
    }

    private fun identifyProvider(paybillOrTill: String): String? {
        // The paybill map is checked first, so a number found in both maps takes the paybill
        // provider name.
        return KnownBettingData.PAYBILL_PROVIDERS[paybillOrTill]
            ?: KnownBettingData.TILL_PROVIDERS[paybillOrTill]
    }
}

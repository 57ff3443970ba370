/*
 * Decides whether a dialed USSD string should be blocked by matching it against the known betting
 * codes, and records each block through the financial repository before reporting it. A dial that
 * matches nothing returns success with shouldBlock false and never touches the repository. A match
 * first checks the blocking permission, so a denied permission yields an error and nothing is
 * recorded.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.KnownBettingData
import com.pelvafen.app.domain.model.TransactionType
import com.pelvafen.app.domain.model.UssdCode
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import java.util.UUID
import javax.inject.Inject

class InterceptUssdUseCase @Inject constructor(
    private val financialRepository: FinancialRepository,
) {

    data class UssdInterceptResult(
        val shouldBlock: Boolean,
        val providerName: String? = null,
        val blockedCode: String? = null,
    )

    suspend operator fun invoke(dialedCode: String): Resource<UssdInterceptResult> {
        /**
         * Matching runs both ways, so a partial dial "*12" matches a code "*123#", and a longer
         * dial "*123#1" matches it too; the first entry in list order wins.
         */
        val matched: UssdCode = KnownBettingData.USSD_CODES.firstOrNull { ussdEntry ->
            dialedCode.startsWith(ussdEntry.code) || ussdEntry.code.startsWith(dialedCode)
        } ?: return Resource.Success(UssdInterceptResult(shouldBlock = false))

        val isBlockingGranted = financialRepository.isUssdBlockingGranted()
        if (!isBlockingGranted) {
            return Resource.Error(AppError.UssdPermissionDenied())
        }

        val transaction = FinancialTransaction(
            id = UUID.randomUUID().toString(),
            type = TransactionType.UssdBettingCode,
            providerName = matched.provider,
            wasBlocked = true,
            details = "USSD code: ${matched.code}",
        )
        financialRepository.reportTransaction(transaction)

        return Resource.Success(
            UssdInterceptResult(shouldBlock = true, providerName = matched.provider, blockedCode = matched.code)
        )
    }
}

/*
 * Tests the financial use cases and the SMS parser in plain JUnit, with no Android runtime.
 * FakeFinancialRepository answers from memory and keeps every reported transaction in order. It
 * exposes the three permission flags as mutable fields, so a test can switch one off between calls
 * and check both the error returned and that nothing more was reported. The parser test fixes the
 * matching order: a paybill or till number beats a provider name in the text, which beats a
 * keyword.
 */
package com.pelvafen.app

import com.pelvafen.app.domain.model.FinancialLockStatus
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.TransactionType
import com.pelvafen.app.domain.model.UssdCode
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.usecase.BlockStkPushUseCase
import com.pelvafen.app.domain.usecase.GetFinancialLockStatusUseCase
import com.pelvafen.app.domain.usecase.InterceptUssdUseCase
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import com.pelvafen.app.financial.MpesaSmsParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FinancialRulesTest {

    private class FakeFinancialRepository(
        var overlay: Boolean = true,
        var ussd: Boolean = true,
        var notifications: Boolean = true
    ) : FinancialRepository {
        val reported = mutableListOf<FinancialTransaction>()
        override val financialLockStatus = MutableStateFlow(FinancialLockStatus())
        override suspend fun reportTransaction(transaction: FinancialTransaction): Resource<Unit> {
            reported += transaction
            return Resource.Success(Unit)
        }
        override suspend fun syncBlocklist(): Resource<Unit> = Resource.Success(Unit)
        /**
         * Ignores limit and hands back a copy, so later reports don't alter a list already
         * returned.
         */
        override suspend fun getRecentTransactions(limit: Int) = Resource.Success(reported.toList())
        override suspend fun getBlockedUssdCodes(): Resource<List<UssdCode>> = Resource.Success(emptyList())
        override suspend fun isOverlayPermissionGranted() = overlay
        override suspend fun isUssdBlockingGranted() = ussd
        override suspend fun isNotificationAccessGranted() = notifications
    }

    @Test
    fun blockStkPushBlocksKnownNumbersOnlyWithTheOverlayPermission() = runBlocking {
        val repository = FakeFinancialRepository()
        val block = BlockStkPushUseCase(repository)
        val blocked = (block("290290", 200.0) as Resource.Success).data
        assertTrue(blocked.isBlocked)
        assertEquals("SportPesa", blocked.providerName)
        assertEquals(TransactionType.MpesaStkPush, repository.reported.single().type)
        assertTrue(repository.reported.single().wasBlocked)
        assertEquals("Betway", (block("5383747") as Resource.Success).data.providerName)

        assertFalse((block("123456") as Resource.Success).data.isBlocked)
        repository.overlay = false
        assertTrue((block("290290") as Resource.Error).error is AppError.OverlayPermissionDenied)
        // Only the two blocked payments count: the unknown number and the refused call add
        // nothing, since a third entry would make the size 3.
        assertEquals(2, repository.reported.size)
    }

    @Test
    fun interceptUssdBlocksBettingCodesOnlyWithThePermission() = runBlocking {
        val repository = FakeFinancialRepository()
        val intercept = InterceptUssdUseCase(repository)
        val result = (intercept("*757*5#") as Resource.Success).data
        assertTrue(result.shouldBlock)
        assertEquals("Betika", result.providerName)
        assertEquals("Betika", repository.reported.single().providerName)
        assertTrue(repository.reported.single().wasBlocked)

        assertFalse((intercept("*144#") as Resource.Success).data.shouldBlock)
        repository.ussd = false
        // With the permission off a betting code is refused, yet on the next line a code that
        // isn't blocked still succeeds without it.
        assertTrue((intercept("*389*5#") as Resource.Error).error is AppError.UssdPermissionDenied)
        assertFalse((intercept("*144#") as Resource.Success).data.shouldBlock)
        assertEquals(1, repository.reported.size)
    }

    @Test
    fun parserMatchesPaybillThenTillThenProviderNameThenKeyword() {
        val parser = MpesaSmsParser()
        // The text names a different provider than the one expected, and the paybill number
        // decides. The amount drops its thousands comma: 1,250.50 gives 1250.5.
        val paybill = parser.parse("Ksh1,250.50 sent to Betika for account 290290")
        assertEquals("290290", paybill.paybillOrTill)
        assertEquals("SportPesa", paybill.providerName)
        assertEquals(1250.5, paybill.amount!!, 0.0)

        // A seven-digit till number likewise wins over the shop name that follows it.
        val till = parser.parse("Ksh80 paid to 9650011 at Betway shop")
        assertEquals("9650011", till.paybillOrTill)
        assertEquals("Betika", till.providerName)

        // With no number in the text the provider comes from its name, and the KES prefix is read
        // as a currency too.
        val name = parser.parse("KES 40 sent to Mozzart Bet")
        assertNull(name.paybillOrTill)
        assertEquals("Mozzart Bet", name.providerName)

        val keyword = parser.parse("Your jackpot ticket. Ksh 20")
        assertTrue(keyword.isBettingRelated)
        assertEquals("jackpot", keyword.matchedKeyword)
        assertEquals(20.0, keyword.amount!!, 0.0)

        val plain = parser.parse("Ksh300 sent to JOHN DOE")
        assertFalse(plain.isBettingRelated)
        assertEquals(300.0, plain.amount!!, 0.0)
        // No amount in the text gives null, not zero.
        assertNull(parser.parse("Confirmed. sent to JOHN").amount)
    }

    @Test
    fun permissionStateIsAllGrantedOnlyWhenEveryPermissionIs() = runBlocking {
        val repository = FakeFinancialRepository()
        val status = GetFinancialLockStatusUseCase(repository)
        // All three fake flags start true.
        assertTrue(status().allGranted)
        repository.notifications = false
        assertFalse(status().allGranted)
        repository.notifications = true
        repository.overlay = false
        assertFalse(status().allGranted)
    }
}

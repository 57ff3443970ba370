package com.pelvafen.app.financial

import android.net.Uri
import android.telecom.CallRedirectionService
import android.telecom.PhoneAccountHandle

import com.pelvafen.app.data.local.FinancialBlocklistStorage
import com.pelvafen.app.data.local.TransactionStorage
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.TransactionType

import dagger.hilt.android.AndroidEntryPoint

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@AndroidEntryPoint(CallRedirectionService::class)
class UssdRedirectionService : Hilt_UssdRedirectionService() {

    @Inject
    lateinit var blocklistStorage: FinancialBlocklistStorage

    @Inject
    lateinit var transactionStorage: TransactionStorage

    /**
     * SupervisorJob keeps one failed save from cancelling the scope for later calls.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onPlaceCall(handle: Uri, phoneAccount: PhoneAccountHandle, isAdHoc: Boolean) {
        // For a tel: URI this is the dialed string itself. With no part present, the call is
        // placed as dialed; every call gets an answer, or it waits for the system's timeout.
        val number = handle.schemeSpecificPart ?: return placeCallUnmodified()

        if (!isUssdCode(number)) return placeCallUnmodified()

        val providerName = blocklistStorage.findProviderForCode(number)
        if (providerName != null) {
            // Saving runs on the IO dispatcher, off the thread that calls onPlaceCall. The record
            // is written only when a provider matched, and that call is cancelled.
            serviceScope.launch {
                reportBlockedTransaction(number, providerName)
            }
            cancelCall()
        } else placeCallUnmodified()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any save still in flight, so a record not yet written when the service is
        // destroyed is lost.
        serviceScope.cancel()
    }

    private fun reportBlockedTransaction(dialedCode: String, providerName: String) {
        val transaction = FinancialTransaction(
            id = UUID.randomUUID().toString(),
            type = TransactionType.UssdBettingCode,
            providerName = providerName,
            wasBlocked = true,
            details = "USSD code: $dialedCode (logged via CallRedirectionService)"
        )
        transactionStorage.saveTransaction(transaction)
    }

    private fun isUssdCode(number: String): Boolean {
        // Same rule as the broadcast receiver: a leading '*' or '#', or any character besides
        // digits and '+'.
        return number.startsWith("*") || number.startsWith("#") ||
                !number.all { it.isDigit() || it == '+' }
    }
}

/*
 * Watches outgoing-call broadcasts for dialed strings that look like USSD codes. When
 * FinancialBlocklistStorage maps such a code to a betting provider, the receiver clears the
 * broadcast's result and stores a blocked FinancialTransaction.
 */
package com.pelvafen.app.financial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.pelvafen.app.data.local.FinancialBlocklistStorage
import com.pelvafen.app.data.local.TransactionStorage
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.TransactionType

import dagger.hilt.android.AndroidEntryPoint

import java.util.UUID

import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class UssdBroadcastReceiver : Hilt_UssdBroadcastReceiver() {

    @Inject
    lateinit var blocklistStorage: FinancialBlocklistStorage

    @Inject
    lateinit var transactionStorage: TransactionStorage

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects the lateinit storages here, so this call must come before
        // either storage is touched.
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_NEW_OUTGOING_CALL) return

        val number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER) ?: return

        if (!isUssdCode(number)) return

        val providerName = blocklistStorage.findProviderForCode(number)
        if (providerName != null) {
            // For this broadcast, a null result number stops the call from being placed.
            resultData = null

            val transaction = FinancialTransaction(
                id = UUID.randomUUID().toString(),
                type = TransactionType.UssdBettingCode,
                providerName = providerName,
                wasBlocked = true,
                details = "USSD code: $number (blocked via BroadcastReceiver)"
            )
            // The save runs synchronously on the broadcast's thread.
            transactionStorage.saveTransaction(transaction)
        }
    }

    /**
     * "*123#" counts as a code, "+100200" does not, and an empty string does not, because all() is
     * true on empty input.
     */
    private fun isUssdCode(number: String): Boolean {
        return number.startsWith("*") || number.startsWith("#") ||
                !number.all { it.isDigit() || it == '+' }
    }
}

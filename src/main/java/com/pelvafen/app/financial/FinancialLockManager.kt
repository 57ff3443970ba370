/*
 * Turns each detected financial event into two side effects: a request to the overlay service to
 * show its blocking screen, and an asynchronous report of a transaction record to the repository.
 * Each trigger method first builds a show intent with its own reason text and starts the service
 * on the caller's thread. It then launches the report on one background scope that all calls
 * share. The record id is a type prefix plus the current millisecond time. dismissOverlay only
 * sends the matching dismiss intent.
 */
package com.pelvafen.app.financial

import android.content.Context
import android.util.Log
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.TransactionType
import com.pelvafen.app.domain.repository.FinancialRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * FinancialLockManager
 *
 * Shows the financial block overlay and reports the detected
 * transactions to the repository.
 */
@Singleton
class FinancialLockManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val financialRepository: FinancialRepository
) {
    /**
     * SupervisorJob keeps one failed report from cancelling the scope, so later reports still
     * launch. Dispatchers.Default runs them off the caller's thread. Nothing here cancels the
     * scope, so it lives as long as this singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    companion object {
        private const val TAG = "FinancialLockManager"
    }

    /**
     * Trigger an STK Push block: shows the overlay and reports the blocked payment.
     */
    fun triggerStkPushBlock(
        providerName: String? = null,
        amount: Double? = null,
        paybillOrTill: String? = null,
        details: String? = null
    ) {
        Log.w(TAG, "STK Push blocked! Provider: $providerName, Amount: $amount")
        // The overlay is requested before the report is launched, so the screen never waits on the
        // repository; a null amount is passed straight through as amountKES.
        context.startService(
            FinancialOverlayService.createShowIntent(
                context = context,
                providerName = providerName,
                reason = "STK Push — Gambling Payment",
                amountKES = amount
            )
        )

        // Fire-and-forget: the caller gets no result from the report, and the method returns
        // before it runs.
        scope.launch {
            // An id built at time 1700000000000 reads "stk_1700000000000"; two STK events in the
            // same millisecond get equal ids.
            financialRepository.reportTransaction(
                FinancialTransaction(
                    id = "stk_${System.currentTimeMillis()}",
                    type = TransactionType.MpesaStkPush,
                    amount = amount,
                    paybillOrTill = paybillOrTill,
                    providerName = providerName,
                    wasBlocked = true,
                    details = details ?: "STK Push blocked by FinancialOverlayService"
                )
            )
        }
    }

    /**
     * Trigger a blocking alert when USSD codes are intercepted.
     */
    fun triggerUssdBlock(providerName: String? = null, ussdCode: String? = null, details: String? = null) {
        Log.w(TAG, "USSD intercepted! Provider: $providerName, Code: $ussdCode")

        // The code is put into the reason through a string template, so a null ussdCode shows as
        // the text "null".
        context.startService(
            FinancialOverlayService.createShowIntent(
                context = context,
                providerName = providerName,
                reason = "USSD Code Blocked: $ussdCode"
            )
        )

        scope.launch {
            // The USSD code is stored in the paybillOrTill field, and amount is null because this
            // path has no amount to report.
            financialRepository.reportTransaction(
                FinancialTransaction(
                    id = "ussd_${System.currentTimeMillis()}",
                    type = TransactionType.UssdBettingCode,
                    amount = null,
                    paybillOrTill = ussdCode,
                    providerName = providerName,
                    wasBlocked = true,
                    details = details ?: "USSD code intercepted by UssdRedirectionService"
                )
            )
        }
    }

    /**
     * Show the overlay and record a betting SMS receipt (not counted as blocked).
     */
    fun triggerSmsAlert(providerName: String? = null, amount: Double? = null, details: String? = null) {
        Log.w(TAG, "Betting SMS detected! Provider: $providerName, Amount: $amount")

        context.startService(
            FinancialOverlayService.createShowIntent(
                context = context,
                providerName = providerName,
                reason = "Betting SMS Receipt Detected",
                amountKES = amount
            )
        )

        scope.launch {
            // Unlike the STK and USSD paths, this record has wasBlocked false, and no
            // paybillOrTill is passed.
            financialRepository.reportTransaction(
                FinancialTransaction(
                    id = "sms_alert_${System.currentTimeMillis()}",
                    type = TransactionType.BettingSmsReceipt,
                    amount = amount,
                    providerName = providerName,
                    wasBlocked = false,
                    details = details ?: "Betting SMS detected by MpesaNotificationListener"
                )
            )
        }
    }

    /** Called when user dismisses the blocking overlay */
    fun dismissOverlay() {
        // Sends no repository report; only the overlay service is told to hide its screen.
        context.startService(
            FinancialOverlayService.createDismissIntent(context)
        )
    }
}

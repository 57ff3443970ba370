/*
 * Listens to every posted notification, joins its title and body into one text and hands it to
 * MpesaSmsParser. Only notifications the parser accepts as M-PESA, judged on the text and the
 * posting package, are parsed, and only betting-related results reach FinancialLockManager as an
 * SMS alert.
 */
package com.pelvafen.app.financial

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Watches posted messaging notifications for M-PESA receipts of betting payments.
 */
@AndroidEntryPoint(NotificationListenerService::class)
class MpesaNotificationListener : Hilt_MpesaNotificationListener() {

    @Inject
    lateinit var mpesaSmsParser: MpesaSmsParser

    @Inject
    lateinit var financialLockManager: FinancialLockManager

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification.extras
        // Big text is preferred over the short text since it holds the full message; missing parts
        // are dropped, so a title alone still gives text.
        val text = listOfNotNull(
            extras.getCharSequence(Notification.EXTRA_TITLE),
            extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: extras.getCharSequence(Notification.EXTRA_TEXT)
        ).joinToString(" ")
        if (!mpesaSmsParser.isMpesaNotification(text, sbn.packageName)) return

        val result = mpesaSmsParser.parse(text)
        if (result.isBettingRelated) {
            financialLockManager.triggerSmsAlert(
                providerName = result.providerName,
                amount = result.amount,
                details = "M-PESA notification matched ${result.matchedKeyword}"
            )
        }
    }
}

/*
 * Classifies M-Pesa SMS or notification text as betting-related and returns a ParsingResult. parse
 * checks in a fixed priority order: paybill numbers, then till numbers, then provider names, then
 * betting keywords, all from KnownBettingData. The first tier that matches decides the
 * paybill/till and provider fields. The amount is extracted by regex in every case, including for
 * non-betting text. isMpesaNotification is a separate gate that filters by the posting package
 * name and by M-PESA-like content. The class holds no mutable state, so one singleton instance can
 * serve all callers.
 */
package com.pelvafen.app.financial

import com.pelvafen.app.domain.model.KnownBettingData
import com.pelvafen.app.domain.model.TransactionType

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MpesaSmsParser @Inject constructor() {

    /**
     * The defaults describe a non-betting result. parse starts from rawText alone and copies in
     * what each tier finds, so transactionType stays BettingSmsReceipt even when isBettingRelated
     * is false.
     */
    data class ParsingResult(
        val isBettingRelated: Boolean = false,
        val amount: Double? = null,
        val paybillOrTill: String? = null,
        val providerName: String? = null,
        val transactionType: TransactionType = TransactionType.BettingSmsReceipt,
        val matchedKeyword: String? = null,
        val rawText: String = ""
    )

    /**
     * Group 1 is the number after a currency prefix, with commas and up to two decimals: for
     * "Ksh1,250.50 sent" it is "1,250.50". IGNORE_CASE already covers every spelling listed.
     */
    private val amountPattern = Regex(
        """(?:Ksh|KES|KSh|ksh)\s*([\d,]+(?:\.\d{1,2})?)""",
        RegexOption.IGNORE_CASE
    )

    private val transactionRefPattern = Regex(
        """(?:TXN|Transaction|Ref|Reference)[:\s]*([A-Z0-9]+)""",
        RegexOption.IGNORE_CASE
    )

    private val recipientPattern = Regex(
        """(?:Sent to|Paid to|Transfer to|to)\s+([A-Za-z0-9\s]+?)(?:\s+(?:on|at|via|for))""",
        RegexOption.IGNORE_CASE
    )

    private val mpesaHeaderPattern = Regex(
        """(?:M-PESA|MPESA|M-Pesa)""",
        RegexOption.IGNORE_CASE
    )

    fun parse(smsText: String): ParsingResult {
        val result = ParsingResult(rawText = smsText)
        val amount = parseAmount(smsText)

        // 1. Check exact paybill numbers in the text
        val matchingPaybill = KnownBettingData.PAYBILLS.find { smsText.contains(it) }
        /**
         * The paybill match is a plain, case-sensitive substring test, so the number counts
         * wherever it appears in the text. The first entry in PAYBILLS order wins.
         */
        if (matchingPaybill != null) {
            // This is null when the map has no entry for the number, and providerName is then left
            // null.
            val provider = KnownBettingData.PAYBILL_PROVIDERS[matchingPaybill]
            val keyword = findFirstKeyword(smsText)
            // When no keyword appears, matchedKeyword records the tier and the number instead,
            // such as "paybill:" plus the number, so a betting result never has a null
            // matchedKeyword.
            return result.copy(
                isBettingRelated = true,
                amount = amount,
                paybillOrTill = matchingPaybill,
                providerName = provider,
                transactionType = TransactionType.BettingSmsReceipt,
                matchedKeyword = keyword ?: "paybill:$matchingPaybill"
            )
        }

        // 2. Check specific till/buy goods numbers
        val matchingTill = KnownBettingData.TILLS.find { smsText.contains(it) }
        if (matchingTill != null) {
            val provider = KnownBettingData.TILL_PROVIDERS[matchingTill]
            val keyword = findFirstKeyword(smsText)
            return result.copy(
                isBettingRelated = true,
                amount = amount,
                paybillOrTill = matchingTill,
                providerName = provider,
                transactionType = TransactionType.BettingSmsReceipt,
                matchedKeyword = keyword ?: "till:$matchingTill"
            )
        }

        // 3. Check for known provider names mentioned in the text
        val detectedProviderName = findProviderByName(smsText)
        /**
         * Names are only tried after both number tiers fail. They match case-insensitively
         * anywhere in the text.
         */
        if (detectedProviderName != null) {
            val keyword = findFirstKeyword(smsText)
            return result.copy(
                isBettingRelated = true,
                amount = amount,
                providerName = detectedProviderName,
                transactionType = TransactionType.BettingSmsReceipt,
                matchedKeyword = keyword ?: "provider:$detectedProviderName"
            )
        }

        // 4. Check for betting keywords
        val firstKeyword = findFirstKeyword(smsText)
        if (firstKeyword != null) {
            return result.copy(
                isBettingRelated = true,
                amount = amount,
                transactionType = TransactionType.BettingSmsReceipt,
                matchedKeyword = firstKeyword
            )
        }

        // 5. Nothing matched: not betting related, amount still reported
        return result.copy(isBettingRelated = false, amount = amount)
    }

    /**
     * The package filter is case-sensitive. After it, any one content check is enough, so the word
     * "Confirmed" or "Ksh" alone returns true.
     */
    fun isMpesaNotification(notificationText: String, packageName: String): Boolean {
        if (!packageName.contains("mms") && !packageName.contains("sms") &&
            !packageName.contains("messages") && !packageName.contains("messaging")) {
            return false
        }

        return mpesaHeaderPattern.containsMatchIn(notificationText) ||
                notificationText.contains("M-PESA", ignoreCase = true) ||
                notificationText.contains("MPESA", ignoreCase = true) ||
                notificationText.contains("Ksh", ignoreCase = true) ||
                notificationText.contains("Confirmed", ignoreCase = true) ||
                KnownBettingData.PAYBILLS.any { notificationText.contains(it) }
    }

    private fun parseAmount(text: String): Double? {
        // Only the first currency match is used, with commas stripped: "Ksh1,000" gives 1000.0.
        // Text with no prefix gives null.
        return amountPattern.find(text)?.groupValues?.get(1)?.replace(",", "")?.toDoubleOrNull()
    }

    private fun findFirstKeyword(text: String): String? {
        // When several keywords appear, the order of BETTING_KEYWORDS decides which one is
        // reported.
        return KnownBettingData.BETTING_KEYWORDS.find { text.contains(it, ignoreCase = true) }
    }

    private fun findProviderByName(text: String): String? {
        // Provider names from both maps are merged and deduplicated on every call. Paybill
        // providers come first in the search order.
        val allProviders = KnownBettingData.PAYBILL_PROVIDERS.values.toSet() +
                KnownBettingData.TILL_PROVIDERS.values.toSet()
        
        return allProviders.find { text.contains(it, ignoreCase = true) }
    }
}

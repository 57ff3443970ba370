/*
 * Keeps a newest-first list of FinancialTransaction records, capped at MAX_TRANSACTIONS, in a
 * private SharedPreferences file, along with a count of blocked transactions for the current day.
 * saveTransaction reads the stored list, puts the new entry at the front, trims it to the cap and
 * writes it back. It then raises the day count if the entry was blocked. The count is stored with
 * a date string, and both reading and raising it start again from zero when that date is not
 * today. All writes go through apply().
 */
package com.pelvafen.app.data.local

import android.content.Context
import android.content.SharedPreferences
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.TransactionType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stores the most recent 100 analyzed transactions in SharedPreferences.
 */
@Singleton
class TransactionStorage @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Opened on first use, and every method shares this one instance.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun saveTransaction(transaction: FinancialTransaction) {
        val existing = getRecentTransactions(MAX_TRANSACTIONS)
        // With 100 entries already stored, the new one becomes index 0 and the oldest is dropped,
        // so the list stays at 100.
        val updated = (listOf(transaction) + existing).take(MAX_TRANSACTIONS)
        saveTransactionList(updated)
        if (transaction.wasBlocked) {
            incrementBlockedTodayCount()
        }
    }

    /**
     * Missing data gives an empty list. Lines that fail to decode are skipped, so the result can
     * be shorter than limit even when more records exist.
     */
    fun getRecentTransactions(limit: Int = 20): List<FinancialTransaction> {
        val raw = prefs.getString(KEY_TRANSACTIONS, null) ?: return emptyList()
        return deserialize(raw).take(limit)
    }

    /**
     * Even a read has a side effect: on a new day it stores today's date and a zero count.
     */
    fun getBlockedTodayCount(): Int {
        val todayKey = dateToday()
        val storedDate = prefs.getString(KEY_COUNT_RESET_DATE, null)
        return if (storedDate == todayKey) {
            prefs.getInt(KEY_BLOCKED_TODAY, 0)
        } else {
            // New day — reset
            prefs.edit()
                .putString(KEY_COUNT_RESET_DATE, todayKey)
                .putInt(KEY_BLOCKED_TODAY, 0)
                .apply()
            0
        }
    }

    fun clearAll() {
        prefs.edit()
            .remove(KEY_TRANSACTIONS)
            .remove(KEY_COUNT_RESET_DATE)
            .remove(KEY_BLOCKED_TODAY)
            .apply()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Private helpers
    // ─────────────────────────────────────────────────────────────────────────

    private fun incrementBlockedTodayCount() {
        val todayKey = dateToday()
        // If no date is stored yet, today is assumed, so the first increment builds on the stored
        // count, which defaults to 0.
        val storedDate = prefs.getString(KEY_COUNT_RESET_DATE, todayKey) ?: todayKey
        val existing = if (storedDate == todayKey) prefs.getInt(KEY_BLOCKED_TODAY, 0) else 0
        prefs.edit()
            .putString(KEY_COUNT_RESET_DATE, todayKey)
            .putInt(KEY_BLOCKED_TODAY, existing + 1)
            .apply()
    }

    private fun dateToday(): String {
        val cal = Calendar.getInstance()
        // Calendar months are zero-based, hence the +1. There is no zero padding, so the 5th day
        // of the 3rd month ends in "-3-5". The date follows the device's default time zone.
        return "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH) + 1}-${cal.get(Calendar.DAY_OF_MONTH)}"
    }

    private fun saveTransactionList(transactions: List<FinancialTransaction>) {
        // The whole list is rewritten as a single string on every save.
        prefs.edit().putString(KEY_TRANSACTIONS, serialize(transactions)).apply()
    }

    /** Simple pipe-delimited serialization, one transaction per line. */
    private fun serialize(transactions: List<FinancialTransaction>): String =
        transactions.joinToString("\n") { tx ->
            listOf(
                tx.id,
                tx.type.name,
                tx.amount?.toString() ?: "",
                tx.paybillOrTill ?: "",
                tx.providerName ?: "",
                tx.timestamp.toString(),
                tx.wasBlocked.toString(),
                tx.details?.replace("\n", " ") ?: ""
            ).joinToString("|")
        }

    private fun deserialize(raw: String): List<FinancialTransaction> =
        raw.split("\n")
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                try {
                    // With limit 8, any "|" inside details stays in the last part.
                    val parts = line.split("|", limit = 8)
                    // Lines with fewer than eight fields are dropped.
                    if (parts.size < 8) return@mapNotNull null
                    // Empty fields written for nulls are turned back into null, and an unparsable
                    // amount becomes null.
                    FinancialTransaction(
                        id = parts[0],
                        type = TransactionType.valueOf(parts[1]),
                        amount = parts[2].toDoubleOrNull(),
                        paybillOrTill = parts[3].takeIf { it.isNotBlank() },
                        providerName = parts[4].takeIf { it.isNotBlank() },
                        timestamp = parts[5].toLong(),
                        wasBlocked = parts[6].toBoolean(),
                        details = parts[7].takeIf { it.isNotBlank() }
                    )
                } catch (e: Exception) {
                    // An unknown type name or a bad timestamp throws. Only that line is dropped,
                    // not the whole list.
                    null
                }
            }

    companion object {
        private const val PREFS_NAME = "minaki_transactions"
        private const val KEY_TRANSACTIONS = "recent_transactions"
        private const val KEY_COUNT_RESET_DATE = "blocked_count_date"
        private const val KEY_BLOCKED_TODAY = "blocked_today_count"
        private const val MAX_TRANSACTIONS = 100
    }
}

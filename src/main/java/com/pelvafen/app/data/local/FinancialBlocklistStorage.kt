package com.pelvafen.app.data.local

import android.content.Context
import com.pelvafen.app.domain.model.KnownBettingData
import com.pelvafen.app.domain.model.UssdCode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Financial Blocklist Storage — offline-capable persistence for the synced financial blocklist.
 * Until a synced list is saved, falls back to the [KnownBettingData] static list.
 * Saved updates persist across reboots.
 */
@Singleton
class FinancialBlocklistStorage @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** Returns the current list of blocked USSD codes (from cache or static fallback). */
    fun getBlockedUssdCodes(): List<UssdCode> {
        // Saving an empty list stores "", which is non-null, so it returns an empty list rather
        // than the static fallback.
        val cachedCodes = prefs.getString(KEY_USSD_CODES, null)
        return if (cachedCodes != null) {
            parseUssdCodes(cachedCodes)
        } else {
            KnownBettingData.USSD_CODES
        }
    }

    /** Persists an updated list of blocked USSD codes and records the sync time. */
    fun saveBlockedUssdCodes(codes: List<UssdCode>) {
        // The list and the timestamp are written in one edit, so both change together.
        prefs.edit()
            .putString(KEY_USSD_CODES, serializeUssdCodes(codes))
            .putLong(KEY_LAST_SYNC_TIMESTAMP, System.currentTimeMillis())
            .apply()
    }

    /** Checks whether a given USSD dial string matches any blocked code. */
    fun isCodeBlocked(dialedCode: String): Boolean {
        // Matching works in both directions. A partial dial such as "*33" matches a stored
        // "*334#", and an empty dialed string matches every stored code.
        return getBlockedUssdCodes().any { code ->
            dialedCode.startsWith(code.code) || code.code.startsWith(dialedCode)
        }
    }

    /** Returns the provider name for a blocked code, or null if not blocked. */
    fun findProviderForCode(dialedCode: String): String? {
        // The first match in stored order wins when several codes overlap.
        return getBlockedUssdCodes()
            .firstOrNull { code ->
                dialedCode.startsWith(code.code) || code.code.startsWith(dialedCode)
            }
            ?.provider
    }

    /**
     * Returns 0 when nothing has been saved or after resetToDefaults.
     */
    fun getLastSyncTimestamp(): Long = prefs.getLong(KEY_LAST_SYNC_TIMESTAMP, 0L)

    /**
     * Removing the key makes getBlockedUssdCodes fall back to the static list again.
     */
    fun resetToDefaults() {
        prefs.edit()
            .remove(KEY_USSD_CODES)
            .remove(KEY_LAST_SYNC_TIMESTAMP)
            .apply()
    }

    // ── Serialization helpers ─────────────────────────────────────────────────

    /** Simple pipe-delimited serialization, one code per line. */
    private fun serializeUssdCodes(codes: List<UssdCode>): String =
        codes.joinToString("\n") { "${it.code}|${it.provider}|${it.description}" }

    /**
     * limit = 3 keeps any '|' inside the description. Missing fields become empty strings, and
     * blank lines are skipped.
     */
    private fun parseUssdCodes(serialized: String): List<UssdCode> =
        serialized.split("\n")
            .filter { it.isNotBlank() }
            .map { line ->
                val parts = line.split("|", limit = 3)
                UssdCode(
                    code = parts.getOrElse(0) { "" },
                    provider = parts.getOrElse(1) { "" },
                    description = parts.getOrElse(2) { "" }
                )
            }

    companion object {
        private const val PREFS_NAME = "minaki_financial_blocklist"
        private const val KEY_USSD_CODES = "ussd_codes_synced"
        private const val KEY_LAST_SYNC_TIMESTAMP = "last_sync_timestamp"
    }
}

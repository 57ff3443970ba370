package com.pelvafen.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.pelvafen.app.domain.model.AuthToken
import com.pelvafen.app.domain.model.User
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Minaki X — EncryptedSharedPreferences for auth tokens.
 *
 * Uses Jetpack Security (AES-256-GCM via Android Keystore) so tokens are never
 * stored in plaintext on disk.
 */
@Singleton
class TokenStorage @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val encryptedPrefs by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // Test-only: inject a plain SharedPreferences for unit testing (no Android Keystore dependency)
    @VisibleForTesting
    internal var testPrefs: SharedPreferences? = null

    /**
     * Checked on every access. While testPrefs is set, the Keystore-backed prefs are never built.
     */
    private val prefs: SharedPreferences
        get() = testPrefs ?: encryptedPrefs

    // ── Token ─────────────────────────────────────────────────────────────────

    fun saveToken(token: AuthToken) {
        // The inner apply is Kotlin's scope function on the editor, and the final apply() writes
        // asynchronously. A null expiresAt removes any previously stored expiry.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, token.accessToken)
            .apply {
                token.expiresAt?.let { putLong(KEY_TOKEN_EXPIRY, it) } ?: remove(KEY_TOKEN_EXPIRY)
            }
            .apply()
    }

    /** Returns the stored token, or null if none is saved. */
    fun getToken(): AuthToken? {
        val accessToken = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
        // Zero or a missing expiry (the -1 default) is reported as no expiry.
        val expiresAt = prefs.getLong(KEY_TOKEN_EXPIRY, -1L).takeIf { it > 0 }

        return AuthToken(accessToken = accessToken, expiresAt = expiresAt)
    }

    /** Returns null if token is missing or expired (with 5-min grace period); clears storage on expiry. */
    fun getTokenSync(): String? {
        val accessToken = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
        val expiresAt = prefs.getLong(KEY_TOKEN_EXPIRY, -1L)

        // Treated as expired 300,000 ms early. With expiresAt = 1,000,000, anything from 700,000
        // on is rejected.
        if (expiresAt > 0 && System.currentTimeMillis() >= expiresAt - (5 * 60 * 1000L)) {
            // This also wipes the stored user fields, because token and user share one prefs file.
            clearAll()
            return null
        }

        return accessToken
    }

    /**
     * Clears every key, including the user profile, not just the token.
     */
    fun clearAll() = prefs.edit().clear().apply()

    // ── User ──────────────────────────────────────────────────────────────────

    fun saveUser(user: User) {
        // A null partnerPhoneNumber removes that key, and getUser then reads it back as null.
        prefs.edit()
            .putString(KEY_PHONE_NUMBER, user.phoneNumber)
            .putBoolean(KEY_IS_LOCKED, user.isLocked)
            .putBoolean(KEY_HAS_PARTNER, user.hasActivePartner)
            .putString(KEY_PARTNER_PHONE, user.partnerPhoneNumber)
            .apply()
    }

    fun getUser(): User? {
        // Without a stored phone number, no user is returned, even if the other flags are set.
        val phone = prefs.getString(KEY_PHONE_NUMBER, null) ?: return null
        return User(
            phoneNumber = phone,
            isLocked = prefs.getBoolean(KEY_IS_LOCKED, false),
            hasActivePartner = prefs.getBoolean(KEY_HAS_PARTNER, false),
            partnerPhoneNumber = prefs.getString(KEY_PARTNER_PHONE, null)
        )
    }

    companion object {
        private const val PREFS_NAME = "minaki_x_auth_prefs"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_TOKEN_EXPIRY = "token_expiry"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_IS_LOCKED = "is_locked"
        private const val KEY_HAS_PARTNER = "has_partner"
        private const val KEY_PARTNER_PHONE = "partner_phone"
    }
}

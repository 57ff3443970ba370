package com.pelvafen.app.data.local

import android.content.Context
import android.provider.Settings
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Generates a consistent, privacy-safe device identifier.
 * Only a hash of the raw Android ID is exposed.
 */
@Singleton
class DeviceIdHasher @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val rawDeviceId: String
        get() = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown_device"

    /**
     * Returns the first 32 hex characters of a SHA-256 hash of the device ID.
     */
    val anonymizedDeviceId: String by lazy {
        // Computed once per singleton instance. Every device without an ID shares the hash of the
        // fallback string.
        sha256Hash(rawDeviceId)
    }

    fun hash(input: String): String = sha256Hash(input)

    /**
     * Gives the same truncation as anonymizedDeviceId, so values from hash() can be compared with
     * it.
     */
    private fun sha256Hash(input: String): String {
        val bytes = input.toByteArray(Charsets.UTF_8)
        val digest = MessageDigest.getInstance(HASH_ALGORITHM).digest(bytes)
        // "%02x" keeps leading zeros (0x0a becomes "0a"), so 32 characters are the first 16 of the
        // 32 digest bytes.
        return digest.joinToString("") { "%02x".format(it) }.take(HASH_LENGTH_CHARS)
    }

    companion object {
        private const val HASH_ALGORITHM = "SHA-256"
        private const val HASH_LENGTH_CHARS = 32
    }
}

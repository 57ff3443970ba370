package com.pelvafen.app.domain.model

/**
 * expiresAt is epoch milliseconds, or null when the server gave no expiry.
 */
data class AuthToken(
    val accessToken: String,
    val expiresAt: Long? = null
)

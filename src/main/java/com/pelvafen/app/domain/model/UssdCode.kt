package com.pelvafen.app.domain.model

/**
 * Represents a known USSD betting shortcode entry.
 */
data class UssdCode(
    val code: String,
    val provider: String,
    val description: String = "",
    val isBlocked: Boolean = true
)

package com.pelvafen.app.domain.model

/**
 * One blocked indicator from the threat-intel blocklist, e.g. a betting domain.
 */
data class FilterRule(
    val value: String,
    val type: String,
    val category: String
)

/*
 * Blocklist size shown on the dashboard; zero by default.
 */
package com.pelvafen.app.domain.model

data class BlocklistStats(
    val totalRules: Int = 0
)

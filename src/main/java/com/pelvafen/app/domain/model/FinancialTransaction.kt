/*
 * One recorded payment or code event; only id and type are required, and timestamp defaults to
 * creation time in epoch milliseconds.
 */
package com.pelvafen.app.domain.model

data class FinancialTransaction(
    val id: String,
    val type: TransactionType,
    val amount: Double? = null,
    val paybillOrTill: String? = null,
    val providerName: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val wasBlocked: Boolean = false,
    val details: String? = null
)

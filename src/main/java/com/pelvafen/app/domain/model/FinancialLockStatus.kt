/*
 * Immutable snapshot of active blocking features, recent transactions and today's blocked count;
 * every default is off or empty.
 */
package com.pelvafen.app.domain.model

data class FinancialLockStatus(
    val isOverlayActive: Boolean = false,
    val isUssdBlockingActive: Boolean = false,
    val isSmsMonitoringActive: Boolean = false,
    val recentTransactions: List<FinancialTransaction> = emptyList(),
    val blockedTodayCount: Int = 0
)

/*
 * Turns financial transactions or raw indicator values into rows of the telemetry table and passes
 * reads and deletes straight to TelemetryDao. A delivery pass reads a batch of pending rows, then
 * deletes them by their ids, so events inserted in between stay queued.
 */
package com.pelvafen.app.data.local

import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.TransactionType
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Local Telemetry Store — writes telemetry events to the Room database
 * through [TelemetryDao].
 */
@Singleton
class LocalTelemetryStore @Inject constructor(
    private val telemetryDao: TelemetryDao
) {

    /**
     * Queues a telemetry event built from [transaction].
     * Action is "BLOCKED" or "ALLOWED"; source is "overlay" | "ussd" | "sms" by transaction type.
     */
    suspend fun queueFromTransaction(transaction: FinancialTransaction) {
        val actionTaken = if (transaction.wasBlocked) "BLOCKED" else "ALLOWED"
        // The when has no else branch, so adding a TransactionType forces a new label here.
        val sourceLabel = when (transaction.type) {
            TransactionType.MpesaStkPush -> "overlay"
            TransactionType.UssdBettingCode -> "ussd"
            TransactionType.BettingSmsReceipt -> "sms"
        }

        // The paybill or till number is preferred, with the provider name as fallback; the id and
        // timestamp keep their defaults, so Room generates the id.
        telemetryDao.insertEvent(
            TelemetryEventEntity(
                indicatorValue = transaction.paybillOrTill ?: transaction.providerName,
                actionTaken = actionTaken,
                source = sourceLabel
            )
        )
    }

    suspend fun queueEvent(
        indicatorValue: String,
        actionTaken: String,
        source: String = "vpn"
    ) {
        telemetryDao.insertEvent(
            TelemetryEventEntity(
                indicatorValue = indicatorValue,
                actionTaken = actionTaken,
                source = source
            )
        )
    }

    /**
     * Returns at most 50 rows, oldest first, while getPendingCount counts every row and may be
     * larger.
     */
    suspend fun getPendingEvents(): List<TelemetryEventEntity> =
        telemetryDao.getPendingEvents()

    suspend fun getPendingCount(): Int =
        telemetryDao.getPendingCount()

    suspend fun deleteEventsByIds(ids: List<Long>) =
        telemetryDao.deleteEventsByIds(ids)

    suspend fun clearAll() =
        telemetryDao.clearAll()
}

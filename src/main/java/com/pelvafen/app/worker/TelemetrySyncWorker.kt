package com.pelvafen.app.worker

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.pelvafen.app.data.local.DeviceIdHasher
import com.pelvafen.app.data.local.LocalTelemetryStore
import com.pelvafen.app.data.remote.api.ThreatIntelApi
import com.pelvafen.app.data.remote.dto.BatchTelemetryRequest
import com.pelvafen.app.data.remote.dto.TelemetryEventDto
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * WorkManager Worker for batch-uploading locally cached telemetry events.
 *
 * Workflow:
 * 1. Fetch locally cached telemetry events
 * 2. If none, return success (idle)
 * 3. Build batch payload with anonymized device hash
 * 4. POST to the telemetry API
 * 5. On a successful response, drain local cache
 *
 * Trigger strategies:
 * - Periodic: Every 1 hour (with network constraint)
 * - Immediate: On demand via [triggerImmediate] (with network constraint)
 */
@HiltWorker
class TelemetrySyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val threatIntelApi: ThreatIntelApi,
    private val localTelemetryStore: LocalTelemetryStore,
    private val deviceIdHasher: DeviceIdHasher
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "TelemetrySyncWorker"
        private const val PERIODIC_WORK_NAME = "telemetry_sync_periodic"
        private const val PERIODIC_INTERVAL_MINUTES = 60L
        /**
         * Exponential backoff from 10 s spaces the three retries roughly 10 s, 20 s and 40 s
         * apart. 10 s is also WorkManager's minimum backoff delay.
         */
        private const val BACKOFF_DELAY_MS = 10_000L // 10 seconds

        /** Maximum events before triggering an immediate flush */
        const val BATCH_THRESHOLD = 50

        /** Data key for the number of events synced */
        const val EXTRA_EVENT_COUNT = "event_count"

        /**
         * Schedule periodic telemetry sync.
         */
        fun schedule(workManager: WorkManager) {
            val request = PeriodicWorkRequestBuilder<TelemetrySyncWorker>(
                PERIODIC_INTERVAL_MINUTES, TimeUnit.MINUTES
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    BACKOFF_DELAY_MS,
                    TimeUnit.MILLISECONDS
                )
                .build()

            // KEEP leaves an already-enqueued periodic request in place, so calling schedule again
            // does not reset its interval or replace its settings.
            workManager.enqueueUniquePeriodicWork(
                PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        /**
         * Trigger an immediate telemetry flush.
         */
        fun triggerImmediate(workManager: WorkManager) {
            val immediateRequest = OneTimeWorkRequestBuilder<TelemetrySyncWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

            // This is not unique work, so each call adds a separate run that may overlap with the
            // periodic one.
            workManager.enqueue(immediateRequest)
        }
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "Starting telemetry sync...")

        return try {
            // Step 1: Get pending events from local cache
            val pendingEvents = localTelemetryStore.getPendingEvents()

            // An empty cache ends the run as a success without any network call and without output
            // data.
            if (pendingEvents.isEmpty()) {
                Log.d(TAG, "No pending telemetry events to sync")
                return Result.success()
            }

            Log.d(TAG, "Uploading ${pendingEvents.size} telemetry events")

            // Step 2: Build batch request with anonymized device ID
            val anonymizedDeviceId = deviceIdHasher.anonymizedDeviceId

            // Every event repeats the batch-level anonymized device ID.
            val telemetryDtos = pendingEvents.map { event ->
                TelemetryEventDto(
                    deviceId = anonymizedDeviceId,
                    indicatorValue = event.indicatorValue,
                    actionTaken = event.actionTaken,
                    source = event.source
                )
            }

            val batchRequest = BatchTelemetryRequest(
                deviceId = anonymizedDeviceId,
                events = telemetryDtos
            )

            // Step 3: POST to the telemetry API
            val response = threatIntelApi.submitBatchTelemetry(batchRequest)

            if (response.isSuccessful) {
                // Step 4: Drain local cache on success
                val ingestedCount = response.body()?.ingested ?: pendingEvents.size
                // Only the IDs fetched at the start are deleted, so events cached while the upload
                // was in flight stay for the next run. All fetched IDs are removed even when the
                // server reports fewer ingested.
                localTelemetryStore.deleteEventsByIds(pendingEvents.map { it.id })
                Log.d(TAG, "Successfully uploaded $ingestedCount telemetry events")

                val output = Data.Builder()
                    .putInt(EXTRA_EVENT_COUNT, ingestedCount)
                    .build()

                Result.success(output)
            } else {
                Log.w(TAG, "Telemetry upload failed: HTTP ${response.code()}")
                // runAttemptCount starts at 0, so a non-2xx response is retried three times before
                // the run fails, four attempts in all.
                if (runAttemptCount < 3) {
                    Result.retry()
                } else {
                    Result.failure()
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Telemetry sync failed", e)
            // Exceptions follow the same limit as HTTP failures, four attempts before failure.
            if (runAttemptCount < 3) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }
}

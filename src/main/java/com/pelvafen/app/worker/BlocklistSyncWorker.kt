/*
 * Keeps the app's blocklists current through WorkManager. schedule enqueues one named periodic job
 * that runs every 12 hours on a connected network. Each run calls
 * financialRepository.syncBlocklist and then dnsRepository.getFilterRules, always both, and
 * succeeds only when both return Resource.Success. Any other outcome asks WorkManager to retry
 * with exponential backoff until the attempt limit is reached.
 */
package com.pelvafen.app.worker

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.pelvafen.app.domain.repository.DnsRepository
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.util.Resource
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * WorkManager Worker that refreshes the blocklists from the threat-intel API: the USSD codes the
 * financial lock blocks, and the DNS filter rules.
 */
@HiltWorker
class BlocklistSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val dnsRepository: DnsRepository,
    private val financialRepository: FinancialRepository
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "BlocklistSyncWorker"
        private const val PERIODIC_WORK_NAME = "blocklist_sync_periodic"
        private const val PERIODIC_INTERVAL_HOURS = 12L
        /**
         * First retry delay for the exponential backoff, 10 seconds, with longer waits on later
         * retries.
         */
        private const val BACKOFF_DELAY_MS = 10_000L

        /**
         * KEEP leaves an already enqueued job with the same name untouched. Calling schedule on
         * every app start therefore neither duplicates the job nor restarts its 12-hour period.
         */
        fun schedule(workManager: WorkManager) {
            val request = PeriodicWorkRequestBuilder<BlocklistSyncWorker>(
                PERIODIC_INTERVAL_HOURS, TimeUnit.HOURS
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_DELAY_MS, TimeUnit.MILLISECONDS)
                .build()

            workManager.enqueueUniquePeriodicWork(
                PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }

    /**
     * The DNS fetch runs even when the financial sync failed; a failure of either one fails the
     * whole run.
     */
    override suspend fun doWork(): Result {
        val financialResult = financialRepository.syncBlocklist()
        val dnsResult = dnsRepository.getFilterRules()
        if (financialResult is Resource.Success && dnsResult is Resource.Success) {
            // Success logs how many DNS rules came back.
            Log.d(TAG, "Blocklist synced: ${dnsResult.data.size} DNS rules")
            return Result.success()
        }
        // runAttemptCount starts at 0, so counts 0, 1 and 2 retry, and the attempt at count 3
        // returns failure.
        Log.w(TAG, "Blocklist sync failed")
        // Same limit as TelemetrySyncWorker: four attempts before the run fails.
        return if (runAttemptCount < 3) Result.retry() else Result.failure()
    }
}

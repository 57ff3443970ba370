/*
 * Tracks whether the app's financial protections are switched on and stores the transactions and
 * USSD blocklist they rely on. The permission checks read system settings, the default dialer and
 * runtime permissions. refreshStatus combines those results with today's blocked count into one
 * FinancialLockStatus and pushes it to a state flow. reportTransaction and syncBlocklist change
 * that count or the blocklist, so they call refreshStatus after storing. All four data methods
 * catch exceptions and return Resource.Error instead of throwing.
 */
package com.pelvafen.app.data.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telecom.TelecomManager

import com.pelvafen.app.data.local.FinancialBlocklistStorage
import com.pelvafen.app.data.local.LocalTelemetryStore
import com.pelvafen.app.data.local.TransactionStorage
import com.pelvafen.app.data.remote.api.ThreatIntelApi
import com.pelvafen.app.domain.model.FinancialLockStatus
import com.pelvafen.app.domain.model.FinancialTransaction
import com.pelvafen.app.domain.model.UssdCode
import com.pelvafen.app.domain.repository.FinancialRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class FinancialRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val blocklistStorage: FinancialBlocklistStorage,
    private val transactionStorage: TransactionStorage,
    private val threatIntelApi: ThreatIntelApi,
    private val localTelemetryStore: LocalTelemetryStore
) : FinancialRepository {

    /**
     * Starts at the default FinancialLockStatus and is only ever replaced as a whole object by
     * refreshStatus, so collectors never see a half-updated status.
     */
    private val _financialLockStatus = MutableStateFlow(FinancialLockStatus())

    override val financialLockStatus: Flow<FinancialLockStatus> = _financialLockStatus.asStateFlow()

    init {
        // Runs at construction so the first value collectors receive reflects the real permission
        // state and blocked count rather than the defaults.
        refreshStatus()
    }

    override suspend fun isOverlayPermissionGranted(): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * The same API-level branch is repeated in refreshStatus, so both must change together to keep
     * the published status consistent with this answer.
     */
    override suspend fun isUssdBlockingGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Check if PROCESS_OUTGOING_CALLS was granted or if we are default dialer
            checkCallRedirectionApi29()
        } else {
            // Android 9 (API 28) and below behavior
            checkOutgoingCallPermission()
        }
    }

    /**
     * Returns true if either the outgoing-call permission is held or this app is the default
     * dialer; any exception while asking the telecom service counts as not granted.
     */
    private fun checkCallRedirectionApi29(): Boolean {
        // Outgoing call permission is enough on its own
        if (checkOutgoingCallPermission()) return true
        
        // Check if we are the default dialer
        return try {
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
            // A missing TelecomManager gives null, which never equals the package name, so the
            // result is false.
            telecomManager?.defaultDialerPackage == context.packageName
        } catch (e: Exception) {
            false
        }
    }

    private fun checkOutgoingCallPermission(): Boolean {
        return context.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) == 
                PackageManager.PERMISSION_GRANTED
    }

    override suspend fun isNotificationAccessGranted(): Boolean {
        val enabledListeners = Settings.Secure.getString(
            context.contentResolver, "enabled_notification_listeners"
        )
        // The setting is a colon-separated list of listener components, or null when none are
        // enabled. The check is a substring match on the package name, and null gives false.
        return enabledListeners?.contains(context.packageName) == true
    }

    /**
     * Order matters: the transaction is saved and queued for telemetry before refreshStatus, so
     * blockedTodayCount includes it. If a later step throws, earlier steps are not undone.
     */
    override suspend fun reportTransaction(transaction: FinancialTransaction): Resource<Unit> {
        return try {
            transactionStorage.saveTransaction(transaction)
            localTelemetryStore.queueFromTransaction(transaction)
            refreshStatus()
            Resource.Success(Unit)
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    override suspend fun getRecentTransactions(limit: Int): Resource<List<FinancialTransaction>> {
        return try {
            val txs = transactionStorage.getRecentTransactions(limit)
            Resource.Success(txs)
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    override suspend fun getBlockedUssdCodes(): Resource<List<UssdCode>> {
        return try {
            val codes = blocklistStorage.getBlockedUssdCodes()
            Resource.Success(codes)
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    override suspend fun syncBlocklist(): Resource<Unit> {
        return try {
            // Fetches at most 1000 entries, and only those typed "USSD" are kept.
            val response = threatIntelApi.getBlocklist(limit = 1000)
            if (response.isSuccessful) {
                // A successful response with no body counts as success without touching storage or
                // the status flow.
                val body = response.body() ?: return Resource.Success(Unit)
                val ussdEntriesFromApi = body.data
                    .filter { it.type == "USSD" }
                
                // When the response has no USSD entries, saveBlockedUssdCodes is not called, so
                // the stored list stays as it was.
                if (ussdEntriesFromApi.isNotEmpty()) {
                    // A null source becomes "backend" in the description, and the entry's category
                    // is stored as the code's provider.
                    val ussdCodes = ussdEntriesFromApi.map { entry ->
                        UssdCode(
                            code = entry.value,
                            description = entry.source ?: "backend",
                            provider = entry.category
                        )
                    }
                    blocklistStorage.saveBlockedUssdCodes(ussdCodes)
                }
                refreshStatus()
                Resource.Success(Unit)
            } else {
                // A non-2xx response is mapped from its HTTP code, for example 404 goes through
                // AppError.fromHttpCode(404).
                Resource.Error(AppError.fromHttpCode(response.code()))
            }
        } catch (e: Exception) {
            // Any exception here, including one thrown by storage, is reported as a NetworkError.
            Resource.Error(AppError.NetworkError())
        }
    }

    /**
     * Not a suspend function: it reads permissions and the blocked count synchronously on the
     * caller's thread, both in init and after writes.
     */
    private fun refreshStatus() {
        val isOverlay = Settings.canDrawOverlays(context)
        val isUssd = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) checkCallRedirectionApi29() else checkOutgoingCallPermission()
        val isNotif = isNotificationAccessGrantedCompat()
        
        _financialLockStatus.value = FinancialLockStatus(
            isOverlayActive = isOverlay,
            isUssdBlockingActive = isUssd,
            isSmsMonitoringActive = isNotif,
            blockedTodayCount = transactionStorage.getBlockedTodayCount()
        )
    }
    
    private fun isNotificationAccessGrantedCompat(): Boolean {
        val enabledListeners = Settings.Secure.getString(
            context.contentResolver, "enabled_notification_listeners"
        )
        return enabledListeners?.contains(context.packageName) == true
    }
}

package com.pelvafen.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.WorkManager
import com.pelvafen.app.worker.BlocklistSyncWorker
import com.pelvafen.app.worker.TelemetrySyncWorker
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * Minaki X — Application entry point.
 * Initialized by Hilt for dependency injection across the entire app lifecycle.
 */
@HiltAndroidApp(Application::class)
class PelvaFenApplication : Hilt_PelvaFenApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /** WorkManager builds the @HiltWorker workers through Hilt's factory. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    /**
     * Channels are created on every launch so they exist before any notification is posted.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
        val workManager = WorkManager.getInstance(this)
        TelemetrySyncWorker.schedule(workManager)
        BlocklistSyncWorker.schedule(workManager)
    }

    private fun createNotificationChannels() {
        // Once a channel exists, later calls with the same ID cannot change its importance.
        // Changing the ID creates a separate channel.
        val vpnChannel = NotificationChannel(
            VPN_NOTIFICATION_CHANNEL_ID,
            getString(R.string.vpn_notification_channel),
            NotificationManager.IMPORTANCE_LOW  // Low importance — no sound/vibrate for ongoing VPN notification
        ).apply {
            description = getString(R.string.vpn_notification_text)
            setShowBadge(false)  // Don't show badge
        }

        // Re-creating an existing channel only updates its name and description.
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(vpnChannel)
    }

    companion object {
        const val VPN_NOTIFICATION_CHANNEL_ID = "minaki_vpn_channel"
    }
}

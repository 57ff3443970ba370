package com.pelvafen.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import dagger.hilt.android.HiltAndroidApp

/**
 * Minaki X — Application entry point.
 * Initialized by Hilt for dependency injection across the entire app lifecycle.
 */
@HiltAndroidApp
class PelvaFenApplication : Application() {

    /**
     * Channels are created on every launch so they exist before any notification is posted.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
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
        notificationManager.createNotificationChannel(vpnChannel)
    }

    companion object {
        const val VPN_NOTIFICATION_CHANNEL_ID = "minaki_vpn_channel"
    }
}

/*
 * Supplies the notification that DohVpnService passes to startForeground. It is built from the
 * application context on the channel named by PelvaFenApplication.VPN_NOTIFICATION_CHANNEL_ID.
 */
package com.pelvafen.app.service

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.pelvafen.app.PelvaFenApplication
import com.pelvafen.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the ongoing notification that keeps DohVpnService in the foreground.
 */
@Singleton
class VpnNotificationManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Creates a fresh Notification on every call. setOngoing keeps the user from swiping it away,
     * and the title and text come from string resources.
     */
    fun buildNotification(): Notification =
        NotificationCompat.Builder(context, PelvaFenApplication.VPN_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle(context.getString(R.string.vpn_notification_channel))
            .setContentText(context.getString(R.string.vpn_notification_text))
            .setOngoing(true)
            .build()

    companion object {
        // Fixed id passed to startForeground with the notification. Reusing it means a repeated
        // start replaces the same notification instead of adding a second one.
        const val NOTIFICATION_ID = 1001
    }
}

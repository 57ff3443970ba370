/*
 * Builds the permissions part of the settings screen as one row per permission, each pairing a
 * grant flag with an action that starts a runtime request through an injected launcher, opens a
 * system settings page, or does nothing. Rows depend on the API level: API 34 shows five, API 28
 * shows four, and API 29 to 32 show three. Grant flags are queried from the platform while
 * composing and are not observed state, so they refresh only when this section recomposes.
 */
package com.pelvafen.app.presentation.screens.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Intro text plus a shortcut row for each permission the app relies on.
 */
internal class PermissionsSectionContent(
    private val context: Context,
    private val postNotifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val readPhoneStateLauncher: ManagedActivityResultLauncher<String, Boolean>
) {

    @Composable
        fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Minaki-X needs special permissions to protect your device. Tap each to open the system settings.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(12.dp))

            // POST_NOTIFICATIONS (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Tapping only starts the request; the Boolean grant result goes to the callback
                // the launcher was created with, not to this class.
                PermissionShortcutRow(
                    "VPN Notification Permission",
                    context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED,
                    onClick = { postNotifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) })
                // Each optional row keeps its trailing divider inside its own version check, so
                // hiding the row also removes its separator.
                HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))
            }

            // VPN Permission — status only, the row has no action
            PermissionShortcutRow(
                "VPN Permission",
                VpnService.prepare(context) == null,
                onClick = { })

            // The VPN row above counts as granted when VpnService.prepare returns null, meaning
            // the user has already consented to this app acting as a VPN.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))

            // READ_PHONE_STATE (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Same pattern as the notifications row: status from checkSelfPermission, and a
                // tap launches the system request through its own launcher.
                PermissionShortcutRow(
                    "Phone State (USSD Blocking)",
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED,
                    onClick = { readPhoneStateLauncher.launch(Manifest.permission.READ_PHONE_STATE) })
                HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))
            }

            // SYSTEM_ALERT_WINDOW (draw over other apps)
            PermissionShortcutRow(
                "Display Over Other Apps",
                Settings.canDrawOverlays(context),
                onClick = {
                    context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")))
                })

            // The overlay row above opens this app's own overlay settings page through a package:
            // URI built from its package name.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))

            // Notification Access — opens the notification listener settings
            PermissionShortcutRow(
                "Notification Access",
                isNotificationListenerEnabled(context),
                onClick = {
                    context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                })

            // The notification access row above takes its status from
            // isNotificationListenerEnabled and opens the system listener settings list.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))

            // PROCESS_OUTGOING_CALLS (pre-API 29 only) — status only, the row has no action
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Added only below API 29, so it never appears alongside the two API 33 rows.
                PermissionShortcutRow(
                    "Phone (USSD Blocking)",
                    context.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED,
                    onClick = { })
            }
        }
    }
}

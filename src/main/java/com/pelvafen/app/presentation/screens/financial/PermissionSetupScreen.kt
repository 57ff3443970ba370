/*
 * Walks the user through granting the three permissions Financial Lock needs, each row opening the
 * matching system settings screen. Grant state is read from FinancialLockViewModel and read again
 * on every resume. Once all three are granted the screen calls onPermissionsGranted by itself,
 * with no button press.
 */
package com.pelvafen.app.presentation.screens.financial

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.pelvafen.app.presentation.screens.settings.PermissionShortcutRow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PermissionSetupScreen(
    onNavigateBack: () -> Unit,
    onPermissionsGranted: () -> Unit,
    viewModel: FinancialLockViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The package: URI makes the overlay and app details screens open on this app rather than on a
    // list.
    val packageUri = Uri.parse("package:${context.packageName}")

    // The user grants each permission in a system screen, so they are read again on return.
    LifecycleResumeEffect(Unit) {
        viewModel.refresh()
        // Required by LifecycleResumeEffect; nothing to undo on pause.
        onPauseOrDispose { }
    }
    // Keyed on allGranted, so it runs when the value changes and on first composition; if
    // everything is already granted the screen leaves right away, and it does not fire again while
    // the value stays true.
    LaunchedEffect(uiState.permissions.allGranted) {
        if (uiState.permissions.allGranted) onPermissionsGranted()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Permission Setup") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Grant each permission so betting payments can be caught and blocked.")
            PermissionShortcutRow("Display over other apps", uiState.permissions.isOverlayGranted) {
                context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri))
            }
            // No dedicated settings action is used here; the app details page opens instead.
            PermissionShortcutRow("USSD blocking", uiState.permissions.isUssdBlockingGranted) {
                context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
            }
            PermissionShortcutRow("Notification access", uiState.permissions.isNotificationAccessGranted) {
                // This settings action takes no package, so it opens the list of all notification
                // listeners and the user must find the app there.
                context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
        }
    }
}

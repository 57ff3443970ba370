/*
 * Renders the settings page: the account's phone number, a card for the accountability partner and
 * a card of permission shortcuts. It reads SettingsViewModel.uiState as a State object and passes
 * that object, with the view model, to PartnerSectionContent. The permissions card gets the
 * context and two permission-request launchers. A save reported through isSaved shows a snackbar
 * and is then cleared with clearSavedFlag. isNotificationListenerEnabled reads the system's list
 * of enabled notification listeners.
 */
package com.pelvafen.app.presentation.screens.settings

import android.content.Context
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Kept as a State rather than a delegated value because the same object is handed to
    // PartnerSectionContent. Reads of .value inside that content then track changes there.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Both launchers ignore the permission result. They are remembered here so they survive
    // recomposition, and they are passed to the permissions card.
    val postNotifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    val readPhoneStateLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the message is dismissed or times out, so clearSavedFlag runs
    // only afterwards. The reset to false then restarts the effect, which does nothing.
    LaunchedEffect(uiState.value.isSaved) {
        if (uiState.value.isSaved) {
            snackbarHostState.showSnackbar("Partner saved")
            viewModel.clearSavedFlag()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Account", style = MaterialTheme.typography.titleMedium)
            Text(uiState.value.phoneNumber)
            Text("Accountability Partner", style = MaterialTheme.typography.titleMedium)
            Card(modifier = Modifier.fillMaxWidth()) {
                // Runs Content with the partner section as its receiver; the section gets the view
                // model and the shared State.
                with(PartnerSectionContent(viewModel, uiState)) { Content() }
            }
            // The view model's error message, if there is one, appears between the partner card
            // and the permissions heading.
            uiState.value.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Text("Permissions", style = MaterialTheme.typography.titleMedium)
            Card(modifier = Modifier.fillMaxWidth()) {
                // The permissions section gets the context and both remembered launchers.
                with(PermissionsSectionContent(context, postNotifLauncher, readPhoneStateLauncher)) { Content() }
            }
        }
    }
}

/** Content of the invite button: a spinner while saving, otherwise its label. */
@Composable
internal fun partnerButtonContent(uiState: State<SettingsUiState>) {
    // Reads isSaving from the State it is given, so it recomposes when saving starts or ends.
    if (uiState.value.isSaving) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Invite Partner")
    }
}

/** One permission: its label and whether it is granted; a tap runs onClick. */
@Composable
internal fun PermissionShortcutRow(label: String, granted: Boolean, onClick: () -> Unit) {
    // The whole row takes the tap, not just the label.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) takes the leftover width, which pushes the status text to the end of the row.
        Text(label, modifier = Modifier.weight(1f))
        // Granted uses a fixed color; not granted uses the theme's error color.
        Text(
            if (granted) "Granted" else "Not granted",
            color = if (granted) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error
        )
    }
}

/** Same rule as FinancialRepositoryImpl's notification-access check. */
internal fun isNotificationListenerEnabled(context: Context): Boolean {
    // The secure setting holds the enabled listener components as one string. It is null when
    // nothing is set, and the check below turns that into false.
    val enabledListeners = Settings.Secure.getString(
        context.contentResolver, "enabled_notification_listeners"
    )
    // A plain substring test: the app counts as enabled when its package name appears anywhere in
    // that string.
    return enabledListeners?.contains(context.packageName) == true
}

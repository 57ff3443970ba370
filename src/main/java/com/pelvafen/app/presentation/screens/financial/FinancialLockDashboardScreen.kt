/*
 * Shows Financial Lock at a glance: which of the three permissions are granted, how many payments
 * were blocked today, and the recent transactions. Every permission row and the setup button lead
 * to the same permission setup screen. The screen asks the ViewModel to refresh each time it
 * resumes, so changes made in system settings show when the user comes back.
 */
package com.pelvafen.app.presentation.screens.financial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.pelvafen.app.presentation.screens.settings.PermissionShortcutRow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinancialLockDashboardScreen(
    onNavigateToPermissionSetup: () -> Unit,
    viewModel: FinancialLockViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Fires on the first resume and on each later one; onPauseOrDispose is required and has
    // nothing to undo.
    LifecycleResumeEffect(Unit) {
        viewModel.refresh()
        onPauseOrDispose { }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Financial Lock") }) }) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    PermissionShortcutRow("Payment overlay", uiState.permissions.isOverlayGranted, onNavigateToPermissionSetup)
                    PermissionShortcutRow("USSD blocking", uiState.permissions.isUssdBlockingGranted, onNavigateToPermissionSetup)
                    PermissionShortcutRow("SMS monitoring", uiState.permissions.isNotificationAccessGranted, onNavigateToPermissionSetup)
                    // The count comes from the status flow, which the ViewModel updates without a
                    // refresh.
                    Text("Blocked today: ${uiState.status.blockedTodayCount}", style = MaterialTheme.typography.titleMedium)
                }
            }
            Button(onClick = onNavigateToPermissionSetup, modifier = Modifier.fillMaxWidth()) {
                Text("Set Up Permissions")
            }
            Text("Recent Transactions", style = MaterialTheme.typography.titleMedium)
            // An empty list shows only this line, since forEach below draws nothing.
            if (uiState.recentTransactions.isEmpty()) Text("No transactions recorded yet")
            uiState.recentTransactions.forEach { tx ->
                Row(Modifier.fillMaxWidth()) {
                    // A transaction without a provider still gets a row.
                    Text(tx.providerName ?: "Unknown provider", modifier = Modifier.weight(1f))
                    // A missing amount shows a dash; a present one prints the Double as is, e.g.
                    // KES 250.0.
                    Text(tx.amount?.let { "KES $it" } ?: "—", modifier = Modifier.weight(1f))
                    // Blocked rows use the error colour so they stand out from allowed ones.
                    Text(
                        if (tx.wasBlocked) "Blocked" else "Allowed",
                        color = if (tx.wasBlocked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}

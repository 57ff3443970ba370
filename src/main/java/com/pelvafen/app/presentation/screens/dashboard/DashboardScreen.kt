/*
 * Shows the main screen with three cards: DNS protection status and toggle, the cached account,
 * and a link to Financial Lock. State comes from DashboardViewModel's uiState; the screen only
 * reads it and forwards taps. Starting protection first obtains the system VPN consent when the
 * app does not yet hold it, and the toggle is disabled while a start or stop is running.
 */
package com.pelvafen.app.presentation.screens.dashboard

import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import com.pelvafen.app.domain.model.VpnStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    onNavigateToSettings: () -> Unit,
    onNavigateToFinancialLock: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // After the system's VPN consent dialog, starting again either runs or reports the refusal.
    val vpnConsentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { viewModel.toggleVpn() }
    // Only Connected counts; any other status makes the button start protection.
    val isConnected = uiState.vpnStatus == VpnStatus.Connected

    // Keyed on Unit, so it runs once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadUser() }

    Scaffold(
        topBar = {
            TopAppBar(title = topBarTitle, actions = TopBarSettingsAction(onNavigateToSettings))
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("DNS Protection", style = MaterialTheme.typography.titleMedium)
                    // Prints the VpnStatus value through its toString.
                    Text("Status: ${uiState.vpnStatus}")
                    // Updated from the blocklist stats flow, not by this screen.
                    Text("Blocklist rules: ${uiState.blocklistStats.totalRules}")
                    // VpnService.prepare returns null when consent is already held, so toggleVpn
                    // runs at once; otherwise its intent opens the consent dialog. Stopping never
                    // asks for consent.
                    Button(
                        onClick = {
                            val consent = if (isConnected) null else VpnService.prepare(context)
                            if (consent != null) vpnConsentLauncher.launch(consent) else viewModel.toggleVpn()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isVpnLoading,
                        content = VpnStatusButtonContent(uiState.isVpnLoading, isConnected)
                    )
                    // Holds the message of the last failed start or stop; the next toggle clears
                    // it.
                    uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Account", style = MaterialTheme.typography.titleMedium)
                    // Shows whatever loadUser last copied from the cached user.
                    Text(uiState.phoneNumber)
                    Text(if (uiState.isLocked) "Device locked" else "Device not locked")
                    // orEmpty means a partner with no stored number shows as a bare "Partner: "
                    // label.
                    Text(
                        if (uiState.hasActivePartner) "Partner: ${uiState.partnerPhoneNumber.orEmpty()}"
                        else "No accountability partner"
                    )
                    // Goes to the same destination as the top bar's settings action.
                    OutlinedButton(onClick = onNavigateToSettings, content = settingsButtonLabel)
                }
            }
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Financial Lock", style = MaterialTheme.typography.titleMedium)
                    Text("Blocks betting payments and USSD codes")
                    // The lock's own permissions and history live behind this navigation callback.
                    Button(onClick = onNavigateToFinancialLock, content = manageButtonLabel)
                }
            }
        }
    }
}

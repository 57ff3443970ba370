/*
 * Defines fixed composable lambdas that dashboard code passes into slots, such as the settings
 * icon that TopBarSettingsAction uses as IconButton content.
 */
package com.pelvafen.app.presentation.screens.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared composable lambdas for the dashboard's top bar and buttons.
internal val topBarTitle = @Composable { Text("Minaki-X", fontWeight = FontWeight.Bold) }
internal val settingsIcon = @Composable { Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings") }
/**
 * The RowScope receiver type matches the content slot of Material buttons, so this label can be
 * passed directly as a button's content.
 */
internal val manageButtonLabel: @Composable RowScope.() -> Unit = { Text("Manage") }
internal val settingsButtonLabel: @Composable RowScope.() -> Unit = { Text("Settings") }

package com.pelvafen.app.presentation.screens.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top bar action that opens the settings screen.
 */
internal fun TopBarSettingsAction(
    onNavigateToSettings: () -> Unit,
): @Composable RowScope.() -> Unit = {
    IconButton(onClick = onNavigateToSettings, content = settingsIcon)
}

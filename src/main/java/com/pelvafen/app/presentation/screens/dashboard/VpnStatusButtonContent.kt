/*
 * Builds the RowScope content lambda for the VPN status button from two flags. The loading flag is
 * checked first, so while loading, the spinner replaces the label whatever the connection state.
 */
package com.pelvafen.app.presentation.screens.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Content of the VPN status card's button: a spinner while loading,
 * otherwise the start/stop label.
 */
internal fun VpnStatusButtonContent(
    isLoading: Boolean,
    isConnected: Boolean,
): @Composable RowScope.() -> Unit = {
    if (isLoading) {
        // The small size and onPrimary color keep the spinner readable on a primary-colored
        // button.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        // The label names the action a press would start. For example, isConnected=true shows
        // "Stop Protection".
        Text(if (isConnected) "Stop Protection" else "Start Protection")
    }
}

/*
 * Supplies the bold 16sp label for the overlay's close action, declared on RowScope so it can only
 * be placed inside a Row.
 */
package com.pelvafen.app.financial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.FinancialOverlayCloseText() {
    Text(text = "I Understand — Close", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

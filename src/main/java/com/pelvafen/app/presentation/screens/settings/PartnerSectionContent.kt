/*
 * Shows the partner settings from a shared SettingsUiState holder and sends edits and taps to
 * SettingsViewModel. Every value is read through uiState.value during composition, so a change to
 * hasActivePartner, partnerPhone or isSaving recomposes the section. The phone field is always
 * shown, and an active partner swaps the save button for an unlink button.
 */
package com.pelvafen.app.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Partner phone field with an invite button when unlinked, or a red unlink button when a partner is active.
 */
internal class PartnerSectionContent(
    private val viewModel: SettingsViewModel,
    private val uiState: State<SettingsUiState>
) {

    /**
     * Although this is declared on ColumnScope, the body lays out its own padded Column, so
     * spacing and alignment come from that inner Column rather than from the caller's scope.
     */
    @Composable
        fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // hasActivePartner picks this help text and, further down, whether the unlink or the
            // save button is shown, so the two always agree.
            Text(
                text = if (uiState.value.hasActivePartner) "Your partner will receive a PIN to unlock the device" else "Link a trusted contact who will help keep you accountable",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(16.dp))
            // Each keystroke goes to onPartnerPhoneChanged, and the field shows whatever
            // partnerPhone the view model then holds; it is read-only while isSaving is true.
            OutlinedTextField(
                value = uiState.value.partnerPhone, onValueChange = { viewModel.onPartnerPhoneChanged(it) },
                modifier = Modifier.fillMaxWidth(), label = { Text("Phone Number") }, placeholder = { Text("Enter Your Phone Number") },
                enabled = !uiState.value.isSaving, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done)

            )
            Spacer(Modifier.height(12.dp))
            if (uiState.value.hasActivePartner) {
                Row(
                    modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // This is the only child of the Row, so weight 1f makes it take the full row
                    // width.
                    OutlinedButton(
                        onClick = { viewModel.removePartner() }, modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Color(0xFFFF4444)
                        )
                    ) { Text("Unlink Partner") }
                }
            } else {
                // Enabled only when the trimmed phone has a non-space character and no save is
                // running: "  " keeps it disabled, while " 5" enables it.
                Button(
                    onClick = { viewModel.savePartner() }, modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    enabled = uiState.value.partnerPhone.trim().isNotBlank() && !uiState.value.isSaving
                ) {
                    // The label comes from partnerButtonContent, which is given the same state
                    // holder.
                    partnerButtonContent(uiState)
                }
            }
        }
    }
}

/*
 * Immutable snapshot of the settings screen: phone numbers, partner status, and save progress or
 * error.
 */
package com.pelvafen.app.presentation.screens.settings

data class SettingsUiState(
    val phoneNumber: String = "",
    val partnerPhone: String = "",
    val hasActivePartner: Boolean = false,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false,
    val errorMessage: String? = null
)

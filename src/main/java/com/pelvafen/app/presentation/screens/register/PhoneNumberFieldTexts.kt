package com.pelvafen.app.presentation.screens.register

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Texts of the register screen's phone number field. */
object PhoneNumberFieldTexts {

    // Label of the phone number field
    internal val label: @Composable () -> Unit = {
        Text("Phone number")
    }

    // Placeholder of the phone number field
    internal val placeholder: @Composable () -> Unit = {
        Text("254712345678")
    }

    // Supporting text of the phone number field
    internal val supportingText: @Composable () -> Unit = {
        Text("Kenyan number with country code")
    }
}

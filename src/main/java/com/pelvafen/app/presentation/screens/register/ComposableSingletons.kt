package com.pelvafen.app.presentation.screens.register

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Composable singletons */
object `ComposableSingletons$RegisterScreenKt` {

    // Label of the phone number field
    internal val lambda_1: @Composable () -> Unit = {
        Text("Phone number")
    }

    // Placeholder of the phone number field
    internal val lambda_2: @Composable () -> Unit = {
        Text("254712345678")
    }

    // Supporting text of the phone number field
    internal val lambda_3: @Composable () -> Unit = {
        Text("Kenyan number with country code")
    }
}

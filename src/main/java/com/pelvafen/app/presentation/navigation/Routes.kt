/*
 * Holds the route strings the graph registers; otpRoute fills the OTP placeholder, so "123" gives
 * "otp/123".
 */
package com.pelvafen.app.presentation.navigation

object Routes {
    const val REGISTER = "register"
    const val OTP = "otp/{phoneNumber}"
    const val DASHBOARD = "dashboard"
    const val SETTINGS = "settings"
    const val FINANCIAL_LOCK_DASHBOARD = "financial-lock"
    const val PERMISSION_SETUP = "permission-setup"

    fun otpRoute(phoneNumber: String): String = "otp/$phoneNumber"
}

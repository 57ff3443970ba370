/*
 * Declares the app's screen graph on one NavHost, starting at registration and passing the phone
 * number to the OTP screen as a route argument. Reaching the dashboard clears registration and OTP
 * from the back stack. Settings and the financial lock dashboard are pushed on top of the
 * dashboard, and permission setup is pushed from the financial lock screen; settings and
 * permission setup leave by popping themselves. Screens receive only callbacks, so every
 * navigation decision is made here.
 */
package com.pelvafen.app.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.pelvafen.app.presentation.screens.dashboard.DashboardScreen
import com.pelvafen.app.presentation.screens.financial.FinancialLockDashboardScreen
import com.pelvafen.app.presentation.screens.financial.PermissionSetupScreen
import com.pelvafen.app.presentation.screens.otp.OtpScreen
import com.pelvafen.app.presentation.screens.register.RegisterScreen
import com.pelvafen.app.presentation.screens.settings.SettingsScreen

@Composable
fun NavGraph(
    navController: NavHostController = rememberNavController(),
) {
    NavHost(
        navController = navController,
        startDestination = Routes.REGISTER
    ) {
        // Register → OTP → Dashboard flow
        composable(Routes.REGISTER) {
            RegisterScreen(
                onNavigateToOtp = { phoneNumber ->
                    navController.navigate(Routes.otpRoute(phoneNumber))
                }
            )
        }

        composable(Routes.OTP) { backStackEntry ->
            val phoneNumber = backStackEntry.arguments?.getString("phoneNumber")
            // Without the argument this destination renders nothing.
            if (phoneNumber != null) {
                OtpScreen(
                    phoneNumber = phoneNumber,
                    onNavigateToDashboard = {
                        navController.navigate(Routes.DASHBOARD) {
                            // Removes the register entry and the OTP entry above it, so back from
                            // the dashboard never returns to registration or OTP.
                            popUpTo(Routes.REGISTER) { inclusive = true }
                        }
                    }
                )
            }
        }

        composable(Routes.DASHBOARD) {
            DashboardScreen(
                onNavigateToSettings = {
                    navController.navigate(Routes.SETTINGS)
                },
                onNavigateToFinancialLock = {
                    navController.navigate(Routes.FINANCIAL_LOCK_DASHBOARD)
                }
            )
        }

        composable(Routes.SETTINGS) {
            SettingsScreen(
                onNavigateBack = {
                    navController.popBackStack()
                }
            )
        }

        // Financial lock dashboard
        composable(Routes.FINANCIAL_LOCK_DASHBOARD) {
            FinancialLockDashboardScreen(
                onNavigateToPermissionSetup = {
                    navController.navigate(Routes.PERMISSION_SETUP)
                }
            )
        }

        composable(Routes.PERMISSION_SETUP) {
            PermissionSetupScreen(
                onNavigateBack = {
                    navController.popBackStack()
                },
                onPermissionsGranted = {
                    navController.popBackStack()
                }
            )
        }
    }
}

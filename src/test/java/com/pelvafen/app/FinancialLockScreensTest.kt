/*
 * Drives the app under Robolectric through its financial-lock screens, using the activity and
 * compose rule that AppFlowTest sets up. One test dials a betting USSD code through the
 * outgoing-call broadcast and expects the dashboard to count and list the block. The other opens
 * permission setup with the overlay permission off and checks that the missing row launches the
 * system overlay screen for this package. It then grants all three permissions and resumes the
 * activity, expecting to land back on the dashboard.
 */
package com.pelvafen.app

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FinancialLockScreensTest : AppFlowTest() {
    @Test
    fun dashboardListsABlockedPaymentAndCountsIt() {
        // The user dials a betting USSD code; the outgoing-call receiver blocks and records it.
        val call = Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*389*5#")
        // The dialed code also goes in as the initial result data, as the system does for this
        // action, so a receiver can cancel the call by clearing it.
        appContext.sendOrderedBroadcast(call, null, null as BroadcastReceiver?, null, Activity.RESULT_OK, "*389*5#", null)
        // Robolectric queues the broadcast on the main looper; idling delivers it before the
        // screen is checked.
        shadowOf(Looper.getMainLooper()).idle()

        compose.onNodeWithText("Manage").performScrollTo().performClick()
        compose.waitForText("Blocked today: 1")
        compose.onNode(hasText("Betway")).assertExists()
        compose.onNode(hasText("Blocked")).assertExists()
    }

    @Test
    fun permissionSetupOpensSystemScreensAndReturnsOnceAllAreGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        compose.onNodeWithText("Manage").performScrollTo().performClick()
        compose.onNodeWithText("Set Up Permissions").performClick()
        compose.waitForText("Permission Setup")
        val overlayRow = hasText("Display over other apps")
        compose.onNode(overlayRow and hasText("Not granted")).performClick()
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.action)
        assertEquals(Uri.parse("package:com.pelvafen.app"), opened.data)

        // The user grants all three in the system screens and comes back.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(appContext).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS)
        Settings.Secure.putString(appContext.contentResolver, "enabled_notification_listeners",
            "com.pelvafen.app/com.pelvafen.app.financial.MpesaNotificationListener")
        // Pausing and then resuming runs onResume, as when the user comes back from the system
        // screens, so the app reads the permissions again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("Blocked today")
        compose.onNode(hasText("Payment overlay") and hasText("Granted")).assertExists()
    }
}

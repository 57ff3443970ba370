/*
 * Drives the Dashboard's protection toggle through the real app under Robolectric and checks which
 * intents reach DohVpnService. ShadowVpnService decides whether the app sees prior consent or a
 * consent intent. nextStartedVpnAction then reads the app's started-service queue for the start or
 * stop action.
 */
package com.pelvafen.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelvafen.app.service.DohVpnService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class DashboardVpnTest : AppFlowTest() {
    /**
     * Drains the shadow application's started-service queue, skipping intents for other services.
     * It returns the first DohVpnService action, or null once the queue is empty, and each call
     * consumes what it reads.
     */
    private fun nextStartedVpnAction(): String? {
        val app = shadowOf(appContext)
        while (true) {
            val intent = app.nextStartedService ?: return null
            if (intent.component?.className == DohVpnService::class.java.name) return intent.action
        }
    }

    @Test
    fun startAndStopProtectionFromTheDashboard() {
        ShadowVpnService.setPrepareResult(null) // the user has consented to the VPN before
        compose.onNodeWithText("Status: Disconnected").assertExists()
        compose.onNodeWithText("Start Protection").performClick()
        compose.waitForText("Stop Protection")
        compose.onNodeWithText("Status: Connected").assertExists()
        assertEquals(DohVpnService.ACTION_START_VPN, nextStartedVpnAction())

        compose.onNodeWithText("Stop Protection").performClick()
        compose.waitForText("Start Protection")
        assertEquals(DohVpnService.ACTION_STOP_VPN, nextStartedVpnAction())
    }

    @Test
    fun refusedVpnPermissionIsShownAsAnError() {
        // A non-null prepare result means consent is still needed, so the app has to launch the
        // consent activity for a result.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        compose.onNodeWithText("Start Protection").performClick()
        compose.activityRule.scenario.onActivity { activity ->
            val consent = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        }
        compose.waitForText("VPN permission is required to start protection")
        compose.onNodeWithText("Start Protection").assertExists()
        // After a refusal, no intent may reach the service.
        assertEquals(null, nextStartedVpnAction())
    }
}

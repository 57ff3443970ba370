/*
 * UI tests of the settings screen, reached from the dashboard of a signed-in app set up by
 * AppFlowTest. One invites and then unlinks a partner, checking both the screen and the user
 * record that TokenStorage keeps. The other flips the overlay permission while the screen is
 * closed and checks the row's state when it is reopened.
 */
package com.pelvafen.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.pelvafen.app.data.local.TokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppFlowTest() {
    private fun openSettings() {
        compose.onNodeWithContentDescription("Settings").performClick()
        // Waiting for this heading makes sure the screen is composed before the next lookup.
        compose.waitForText("Accountability Partner")
    }

    @Test
    fun inviteThenUnlinkPartnerIsSavedForTheUser() {
        openSettings()
        compose.onNodeWithText("254712345678").assertExists()
        // Stays disabled until a number is typed into the field.
        compose.onNodeWithText("Invite Partner").assertIsNotEnabled()

        compose.onNodeWithText("Phone Number").performTextInput("254700000001")
        compose.onNodeWithText("Invite Partner").assertIsEnabled().performClick()
        compose.waitForText("Unlink Partner")
        // A new TokenStorage reads what was persisted, not what the screen holds.
        assertEquals("254700000001", TokenStorage(appContext).getUser()!!.partnerPhoneNumber)

        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Partner: 254700000001")
        openSettings()
        compose.onNodeWithText("Unlink Partner").performClick()
        compose.waitForText("Invite Partner")
        val user = TokenStorage(appContext).getUser()!!
        assertNull(user.partnerPhoneNumber)
        // Unlinking clears the flag as well as the number.
        assertFalse(user.hasActivePartner)
    }

    @Test
    fun permissionRowShowsGrantedAndNotGranted() {
        // A row is one clickable node holding its label and its state.
        val overlayRow = hasText("Display Over Other Apps")
        ShadowSettings.setCanDrawOverlays(false)
        openSettings()
        compose.onNode(overlayRow and hasText("Not granted")).assertExists()

        compose.onNodeWithContentDescription("Back").performClick()
        ShadowSettings.setCanDrawOverlays(true)
        openSettings()
        compose.onNode(overlayRow and hasText("Granted")).assertExists()
    }
}

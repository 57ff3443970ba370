package com.pelvafen.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.pelvafen.app.presentation.MainActivity
import com.pelvafen.stubs.AndroidKeyStoreStandIn
import com.pelvafen.stubs.BackendStub
import java.nio.file.Path
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** The backend stand-in on the port the tests' API setting names. */
fun startBackend(blocklist: String = "stubs/blocklist.tsv"): BackendStub =
    BackendStub(18080, Path.of(blocklist), Path.of("target/telemetry-test.jsonl"))

val appContext: PelvaFenApplication get() = ApplicationProvider.getApplicationContext()

/** Waits up to five seconds for a condition that background work makes true. */
fun eventually(condition: () -> Boolean) {
    // Polls every 20 ms. check throws IllegalStateException once five seconds pass.
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

/**
 * substring = true matches text inside a longer string, such as the number inside the OTP prompt.
 */
fun AndroidComposeTestRule<*, *>.waitForText(text: String) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Register and verify as the user does, with the code the stand-in's SMS carries. */
fun AndroidComposeTestRule<*, *>.signUp(backend: BackendStub, phone: String = "254712345678") {
    onNodeWithText("Phone number").performTextInput(phone)
    onNodeWithText("Send Code").performClick()
    waitForText("Enter the 6-digit code sent to $phone")
    onNodeWithText("6-digit code").performTextInput(backend.sentCode(phone))
    onNodeWithText("Verify").performClick()
    // "DNS Protection" is the Dashboard's text, so it marks sign-in as complete.
    waitForText("DNS Protection")
}

/** The app from its start, with the backend stand-in running; signed-in tests begin on the Dashboard. */
abstract class AppFlowTest(private val signedIn: Boolean = true) {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    lateinit var backend: BackendStub

    @Before
    fun startApp() {
        // Installed before sign-up, because sign-up stores the token in the encrypted store.
        AndroidKeyStoreStandIn.install()
        backend = startBackend()
        if (signedIn) compose.signUp(backend)
    }

    /**
     * Stopped after every test so port 18080 is free for the next one.
     */
    @After
    fun stopBackend() = backend.stop()
}

/*
 * Exercises the financial lock end to end under Robolectric. It covers a payment notification
 * handed to MpesaNotificationListener, the FinancialOverlayService window, USSD dialing through an
 * ordered outgoing-call broadcast, and UssdRedirectionService's binder. Outcomes are read back
 * from TransactionStorage and, for telemetry, from the Room database. Work recorded in the
 * background is awaited with eventually. Overlay content is found by walking the semantics of the
 * views the service added through the window manager.
 */
package com.pelvafen.app

import android.app.Activity
import android.app.Notification
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import android.telecom.PhoneAccountHandle
import android.view.ViewGroup
import android.view.WindowManagerImpl
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import androidx.room.Room
import com.pelvafen.app.data.local.AppDatabase
import com.pelvafen.app.data.local.TransactionStorage
import com.pelvafen.app.domain.model.TransactionType
import com.pelvafen.app.financial.FinancialOverlayService
import com.pelvafen.app.financial.MpesaNotificationListener
import com.pelvafen.app.financial.UssdRedirectionService
import com.android.internal.telecom.ICallRedirectionAdapter
import com.android.internal.telecom.ICallRedirectionService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FinancialCatchTest {
    /**
     * A getter, so each access reads storage afresh rather than reusing a snapshot.
     */
    private val transactions get() = TransactionStorage(appContext).getRecentTransactions()

    /**
     * The semantics of the views the overlay service added to the window manager. (Compose's test
     * rule only looks at resumed activities' windows.)
     */
    private fun overlayNodes(service: Context): List<SemanticsNode> {
        // Runs pending main-thread work first, so the overlay's composition has produced its
        // nodes.
        shadowOf(Looper.getMainLooper()).idle()
        val windowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManagerImpl
        // Each added view is expected to be a ViewGroup whose first child is the Compose root.
        // Merged semantics are requested so a button's text sits on its clickable node.
        return Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.flatMap { view ->
            ((view as ViewGroup).getChildAt(0) as RootForTest).semanticsOwner.getAllSemanticsNodes(true)
        }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun overlayTexts(service: Context) = overlayNodes(service).flatMap { it.texts() }

    /**
     * Overlay permission is granted before every test, so the service may add its window.
     */
    @Before
    fun grantOverlay() = ShadowSettings.setCanDrawOverlays(true)

    /**
     * Hands the notification straight to a freshly created listener, as if packageName had posted
     * it. The sender package decides whether the text is acted on at all, as the non-messaging
     * test shows.
     */
    private fun post(packageName: String, text: String) {
        val notification = Notification.Builder(appContext, "sms")
            .setContentTitle("MPESA").setContentText(text).build()
        val listener = Robolectric.buildService(MpesaNotificationListener::class.java).create().get()
        listener.onNotificationPosted(
            StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                UserHandle.getUserHandleForUid(0), null, System.currentTimeMillis())
        )
    }

    @Test
    fun mpesaPaymentToABettingPaybillShowsTheOverlayAndIsRecorded() {
        // "Ksh500.00" and "SPORTPESA" are expected to come out as amount 500.0 and provider
        // SportPesa.
        post("com.google.android.apps.messaging", "QK1 Confirmed. Ksh500.00 sent to SPORTPESA for account 290290 on 1/12/26")

        // The system starts the overlay service the lock manager asked for.
        val show = shadowOf(appContext).nextStartedService
        // The service was only requested here. It is built next from that same intent, so its
        // start command sees the same extras.
        assertEquals(FinancialOverlayService::class.java.name, show.component!!.className)
        val overlay = Robolectric.buildService(FinancialOverlayService::class.java, show).create().startCommand(0, 1).get()
        assertTrue(overlayTexts(overlay).containsAll(listOf("Betting SMS Receipt Detected", "Provider: SportPesa", "Amount: KES 500.0")))
        // Invokes the close button's click action directly; afterwards the window manager should
        // hold no overlay views.
        overlayNodes(overlay).first { "I Understand — Close" in it.texts() }.config[SemanticsActions.OnClick].action!!()
        assertTrue(overlayNodes(overlay).isEmpty())

        // Recording happens off the main thread, so the test polls for it.
        eventually { transactions.isNotEmpty() }
        val recorded = transactions.single()
        assertEquals(TransactionType.BettingSmsReceipt, recorded.type)
        assertEquals("SportPesa", recorded.providerName)
        assertEquals(500.0, recorded.amount)
        // A second Room instance on the same database file, used to read the telemetry queue the
        // app wrote.
        val database = Room.databaseBuilder(appContext, AppDatabase::class.java, AppDatabase.DATABASE_NAME).build()
        // Expects exactly one pending telemetry event, carrying the provider name as its
        // indicator.
        eventually { runBlocking { database.telemetryDao().getPendingCount() } == 1 }
        assertEquals("SportPesa", runBlocking { database.telemetryDao().getPendingEvents() }.single().indicatorValue)
        database.close()
    }

    @Test
    fun sameTextFromANonMessagingAppIsIgnored() {
        post("com.example.notes", "QK1 Confirmed. Ksh500.00 sent to SPORTPESA for account 290290")
        assertNull(shadowOf(appContext).nextStartedService)
        // A negative outcome cannot be awaited, so the test waits a fixed 200 ms before checking
        // that nothing was recorded.
        Thread.sleep(200)
        assertTrue(transactions.isEmpty())
    }

    @Test
    fun overlayDismissIntentRemovesIt() {
        val controller = Robolectric.buildService(FinancialOverlayService::class.java,
            FinancialOverlayService.createShowIntent(appContext, "Betway", "USSD Code Blocked: *389*5#")).create().startCommand(0, 1)
        assertTrue("USSD Code Blocked: *389*5#" in overlayTexts(controller.get()))
        // Same service instance with a second start id, this time carrying the dismiss intent.
        controller.withIntent(FinancialOverlayService.createDismissIntent(appContext)).startCommand(0, 2)
        assertTrue(overlayNodes(controller.get()).isEmpty())
    }

    private fun dial(number: String): String? {
        // Starts as a marker, so a final receiver that never ran can be told apart from one that
        // saw null.
        var finalData: String? = "not delivered"
        val intent = Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number)
        // The number is the broadcast's initial result data. A receiver that cancels the call sets
        // it to null, one that lets the call through leaves it as is, and the final receiver here
        // reads whatever remains.
        appContext.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { finalData = resultData }
        }, null, Activity.RESULT_OK, number, null)
        shadowOf(Looper.getMainLooper()).idle()
        return finalData
    }

    @Test
    fun outgoingCallReceiverCancelsBettingUssdCodesOnly() {
        // The betting code is cancelled and logged under Betway. A carrier code and an ordinary
        // number come back unchanged and add no entry, which leaves one transaction and one block
        // today.
        assertNull(dial("*389*5#"))
        assertEquals("Betway", transactions.single().providerName)
        assertEquals("*100#", dial("*100#"))
        assertEquals("0712345678", dial("0712345678"))
        assertEquals(1, transactions.size)
        assertEquals(1, TransactionStorage(appContext).getBlockedTodayCount())
    }

    /** Places a call through the service's binder as Telecom does; returns the service's answer. */
    private fun placeCall(number: String): String? {
        var answer: String? = null
        // The adapter records which callback the service answered with;
        // ICallRedirectionAdapter.Default leaves the other methods as no-ops.
        val adapter = object : ICallRedirectionAdapter.Default() {
            override fun cancelCall() { answer = "cancel" }
            override fun placeCallUnmodified() { answer = "unmodified" }
        }
        // onBind returns the binder that Telecom would call, and asInterface wraps it for a direct
        // call.
        val binder = Robolectric.buildService(UssdRedirectionService::class.java).create().get().onBind(Intent())
        ICallRedirectionService.Stub.asInterface(binder).placeCall(adapter, Uri.fromParts("tel", number, null),
            PhoneAccountHandle(ComponentName(appContext, UssdRedirectionService::class.java), "sim"), false)
        // The service's answer may be posted to the main looper, so pending work runs before the
        // answer is read.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun callRedirectionServiceCancelsABlockedCodeAndPlacesOtherCalls() {
        // A blocked code gets cancelCall and is recorded as a blocked Betika transaction; other
        // calls are placed unmodified.
        assertEquals("cancel", placeCall("*757*5#"))
        eventually { transactions.isNotEmpty() }
        assertEquals("Betika", transactions.single().providerName)
        assertTrue(transactions.single().wasBlocked)
        assertEquals("unmodified", placeCall("*100#"))
        assertEquals("unmodified", placeCall("0712345678"))
    }
}

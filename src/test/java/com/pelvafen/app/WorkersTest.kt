/*
 * Runs the two background workers directly under Robolectric and checks what they leave behind.
 * Each test first installs AndroidKeyStoreStandIn so encrypted storage can make keys, then opens
 * the app's Room database under its own name. Workers are built through the application's worker
 * factory, so they get the app's dependencies. Blocklist results are read back through a fresh
 * FinancialBlocklistStorage, and telemetry results through the database's pending count and the
 * file the backend writes.
 */
package com.pelvafen.app

import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.gson.JsonParser
import com.pelvafen.app.data.local.AppDatabase
import com.pelvafen.app.data.local.DeviceIdHasher
import com.pelvafen.app.data.local.FinancialBlocklistStorage
import com.pelvafen.app.data.local.TelemetryEventEntity
import com.pelvafen.app.domain.model.UssdCode
import com.pelvafen.app.worker.BlocklistSyncWorker
import com.pelvafen.app.worker.TelemetrySyncWorker
import com.pelvafen.stubs.AndroidKeyStoreStandIn
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private lateinit var database: AppDatabase
    /**
     * A getter, so each read builds a new storage and sees what was persisted.
     */
    private val blocklist get() = FinancialBlocklistStorage(appContext)

    @Before
    fun openQueue() {
        AndroidKeyStoreStandIn.install()
        // Opened under the app's own name, so the pending count read here falls to zero only if
        // the worker deleted from the same file.
        database = Room.databaseBuilder(appContext, AppDatabase::class.java, AppDatabase.DATABASE_NAME).build()
    }

    @After
    fun closeQueue() = database.close()

    /** Built the way WorkManager builds it: through the factory the application hands it. */
    private inline fun <reified W : ListenableWorker> worker(attempt: Int = 0): W =
        TestListenableWorkerBuilder<W>(appContext)
            .setWorkerFactory(appContext.workManagerConfiguration.workerFactory)
            .setRunAttemptCount(attempt)
            .build()

    @Test
    fun appStartSchedulesBothWorkers() {
        val workManager = WorkManager.getInstance(appContext)
        for (name in listOf("telemetry_sync_periodic", "blocklist_sync_periodic")) {
            // Each name must hold exactly one work item, set up by the app's start alone.
            assertEquals(name, 1, workManager.getWorkInfosForUniqueWork(name).get().size)
        }
    }

    @Test
    fun blocklistWorkerStoresTheBackendsUssdCodes() {
        assertFalse(blocklist.isCodeBlocked("*566*1#"))
        val backend = startBackend()
        try {
            // doWork runs inline here, and the finally stops the backend even when the assertion
            // fails.
            assertTrue(runBlocking { worker<BlocklistSyncWorker>().doWork() } is ListenableWorker.Result.Success)
        } finally {
            backend.stop()
        }
        assertTrue(blocklist.isCodeBlocked("*566*1#"))
        assertEquals("Shabiki", blocklist.findProviderForCode("*566*1#"))
    }

    @Test
    fun blocklistWorkerKeepsStoredCodesWhenTheBackendSendsNone() {
        blocklist.saveBlockedUssdCodes(listOf(UssdCode("*111*1#", "Stored")))
        // A file with only its version line, so the backend serves an empty list of codes.
        val empty = File("target/empty-blocklist.tsv").apply { writeText("version 4\n") }
        val backend = startBackend(empty.path)
        try {
            assertTrue(runBlocking { worker<BlocklistSyncWorker>().doWork() } is ListenableWorker.Result.Success)
        } finally {
            backend.stop()
        }
        // The stored code survives, because an empty answer does not replace the list.
        assertEquals(listOf("*111*1#"), blocklist.getBlockedUssdCodes().map { it.code })
    }

    private fun queue(vararg actions: String) = runBlocking {
        actions.forEach { database.telemetryDao().insertEvent(TelemetryEventEntity(indicatorValue = "290290", actionTaken = it, source = "sms")) }
    }

    private val pending get() = runBlocking { database.telemetryDao().getPendingCount() }

    @Test
    fun telemetryWorkerUploadsQueuedEventsWithTheHashedDeviceIdThenDeletesThem() {
        queue("BLOCKED", "ALLOWED")
        // Deleted first, so the lines read below come only from this run.
        val received = File("target/telemetry-test.jsonl").apply { delete() }
        val backend = startBackend()
        val result = try {
            runBlocking { worker<TelemetrySyncWorker>().doWork() }
        } finally {
            backend.stop()
        }

        // Two queued events give an event count of 2 in the output.
        assertEquals(2, (result as ListenableWorker.Result.Success).outputData.getInt(TelemetrySyncWorker.EXTRA_EVENT_COUNT, 0))
        // What the stand-in took, one event a line.
        val events = received.readLines().map { JsonParser.parseString(it).asJsonObject }
        assertEquals(listOf("BLOCKED", "ALLOWED"), events.map { it["actionTaken"].asString })
        val deviceId = DeviceIdHasher(appContext).anonymizedDeviceId
        // Every event carries DeviceIdHasher's anonymized id.
        assertTrue(events.all { it["deviceId"].asString == deviceId && it["indicatorValue"].asString == "290290" && it["source"].asString == "sms" })
        // Uploaded events are deleted from the queue.
        assertEquals(0, pending)
    }

    @Test
    fun telemetryWorkerRetriesOnServerErrorsAndExceptionsUntilTheFourthAttempt() {
        queue("BLOCKED")
        val server = MockWebServer()
        // One 500 for each of the two calls below, served in order.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        // Bound to a fixed loopback port so the worker's requests reach this server.
        server.start(InetAddress.getByName("127.0.0.1"), 18080)
        assertTrue(runBlocking { worker<TelemetrySyncWorker>(attempt = 0).doWork() } is ListenableWorker.Result.Retry)
        // Attempt counts start at 0, so 3 is the fourth run; from there a server error gives
        // Failure instead of Retry.
        assertTrue(runBlocking { worker<TelemetrySyncWorker>(attempt = 3).doWork() } is ListenableWorker.Result.Failure)
        server.shutdown()
        // Nothing listens now: the upload throws.
        assertTrue(runBlocking { worker<TelemetrySyncWorker>(attempt = 2).doWork() } is ListenableWorker.Result.Retry)
        assertTrue(runBlocking { worker<TelemetrySyncWorker>(attempt = 3).doWork() } is ListenableWorker.Result.Failure)
        // Neither a retry nor a failure removes the event from the queue.
        assertEquals(1, pending)
    }
}

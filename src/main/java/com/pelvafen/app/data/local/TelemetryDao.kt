package com.pelvafen.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Data Access Object for local telemetry queue.
 * Backed by Room for offline-first reliability.
 */
@Dao
interface TelemetryDao {

    /** Insert a single telemetry event. Ignored if duplicate (safe for retries). */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEvent(event: TelemetryEventEntity): Long

    /** Insert a batch of events efficiently in a single transaction. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEvents(events: List<TelemetryEventEntity>): List<Long>

    /** Fetch up to 50 pending events for batch delivery (FIFO order). */
    @Query("SELECT * FROM telemetry_events ORDER BY timestamp ASC LIMIT 50")
    suspend fun getPendingEvents(): List<TelemetryEventEntity>

    /** Count all pending events. */
    @Query("SELECT COUNT(*) FROM telemetry_events")
    suspend fun getPendingCount(): Int

    /** Delete events after successful delivery confirmation. */
    @Query("DELETE FROM telemetry_events WHERE id IN (:ids)")
    suspend fun deleteEventsByIds(ids: List<Long>)

    /** Delete all events. */
    @Query("DELETE FROM telemetry_events")
    suspend fun clearAll()
}

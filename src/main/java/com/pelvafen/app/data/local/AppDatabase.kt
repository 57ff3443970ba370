package com.pelvafen.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Room Database for Minaki X.
 * Stores telemetry events for offline-first delivery.
 *
 * version = 1 is set now to match the entity definition.
 */
@Database(
    entities = [TelemetryEventEntity::class],
    version = 1,
    exportSchema = true,
    autoMigrations = [] // Add auto migrations here when version is bumped
)
/**
 * Any change to TelemetryEventEntity needs a higher version plus a migration, or Room fails to
 * open the existing file.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun telemetryDao(): TelemetryDao

    companion object {
        const val DATABASE_NAME = "minaki_x.db"
    }
}

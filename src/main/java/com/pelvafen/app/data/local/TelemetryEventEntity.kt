package com.pelvafen.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity for a local telemetry event/alert.
 */
@Entity(tableName = "telemetry_events")
data class TelemetryEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val indicatorValue: String? = null,   // e.g., the Paybill or provider name involved
    val actionTaken: String,              // e.g., "BLOCKED" | "ALLOWED"
    val source: String? = null,           // "vpn" | "ussd" | "sms" | "overlay"
    val timestamp: Long = System.currentTimeMillis()
)

/*
 * Body for the batch telemetry POST: one device id with its events.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BatchTelemetryRequest(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("events") val events: List<TelemetryEventDto>
)

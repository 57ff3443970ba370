/*
 * Holds one device event for Gson serialization; the nullable fields default to null, so callers
 * must pass only deviceId and actionTaken.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class TelemetryEventDto(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("indicatorValue") val indicatorValue: String? = null,
    @SerializedName("actionTaken") val actionTaken: String,
    @SerializedName("source") val source: String? = null,
    @SerializedName("metadata") val metadata: Map<String, Any>? = null
)

/*
 * Gson fills this from the server's reply; status may be absent and then is null.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class TelemetryResponse(
    @SerializedName("ingested") val ingested: Int,
    @SerializedName("status") val status: String?
)

/*
 * Gson maps each JSON field by its SerializedName; severity and source may be absent from the
 * JSON, and then they are null.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class IndicatorDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("value") val value: String,
    @SerializedName("category") val category: String,
    @SerializedName("severity") val severity: String?,
    @SerializedName("source") val source: String?
)

/*
 * Blocklist changes from fromVersion to toVersion, giving indicators added, strings removed, and a
 * flag that marks a full sync instead of a delta.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BlocklistDeltaResponse(
    @SerializedName("isFullSync") val isFullSync: Boolean,
    @SerializedName("added") val added: List<IndicatorDto>,
    @SerializedName("removed") val removed: List<String>,
    @SerializedName("fromVersion") val fromVersion: Int,
    @SerializedName("toVersion") val toVersion: Int
)

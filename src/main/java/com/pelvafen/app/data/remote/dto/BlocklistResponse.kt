/*
 * One page of the blocklist with its version, optional checksum and total rule count. When
 * nextCursor is set, it requests the following page.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class BlocklistResponse(
    @SerializedName("versionNumber") val versionNumber: Int,
    @SerializedName("checksum") val checksum: String?,
    @SerializedName("totalRules") val totalRules: Int,
    @SerializedName("data") val data: List<IndicatorDto>,
    @SerializedName("nextCursor") val nextCursor: String?
)

/*
 * Retrofit declarations for fetching the blocklist, either in full or as a delta from a version
 * number, and for posting telemetry events in batches.
 */
package com.pelvafen.app.data.remote.api

import com.pelvafen.app.data.remote.dto.BatchTelemetryRequest
import com.pelvafen.app.data.remote.dto.BlocklistDeltaResponse
import com.pelvafen.app.data.remote.dto.BlocklistResponse
import com.pelvafen.app.data.remote.dto.TelemetryResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ThreatIntelApi {
    
    /**
     * Retrofit leaves out query parameters that are null. An If-None-Match value makes the request
     * conditional, so a 304 reply carries no body.
     */
    @GET("api/v1/threat-intel/blocklist")
    suspend fun getBlocklist(
        @Query("type") type: String? = null,
        @Query("category") category: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null,
        @Header("If-None-Match") ifNoneMatch: String? = null
    ): Response<BlocklistResponse>
    
    @GET("api/v1/threat-intel/blocklist/delta")
    suspend fun getBlocklistDelta(
        @Query("from") fromVersion: Int
    ): Response<BlocklistDeltaResponse>
    
    @POST("api/v1/threat-intel/telemetry/batch")
    suspend fun submitBatchTelemetry(@Body body: BatchTelemetryRequest): Response<TelemetryResponse>
}

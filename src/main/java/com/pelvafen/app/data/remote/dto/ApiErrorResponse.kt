/*
 * Gson model of an API error body, with a status code, a message, and an optional list of errors,
 * timestamp and request path.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ApiErrorResponse(
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("message") val message: String,
    @SerializedName("errors") val errors: List<String>? = null,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("path") val path: String? = null
)

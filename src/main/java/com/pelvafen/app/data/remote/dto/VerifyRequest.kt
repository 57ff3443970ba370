package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for OTP verification.
 */
data class VerifyRequest(
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("otp") val otp: String
)

/*
 * Gson fills the access token and a nested user object from the JSON body.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Response to OTP verification.
 */
data class VerifyResponse(
    @SerializedName("accessToken") val accessToken: String,
    @SerializedName("user") val user: UserInfo
) {
    /**
     * Maps the object under the "user" key; only phoneNumber is read, and Gson skips any other
     * fields there.
     */
    data class UserInfo(
        @SerializedName("phoneNumber") val phoneNumber: String
    )
}

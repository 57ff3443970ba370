/*
 * Registration reply from the backend, read by Gson from its message field.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("message") val message: String
)

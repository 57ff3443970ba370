/*
 * Request body for registration, serialised by Gson as a single phoneNumber field.
 */
package com.pelvafen.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("phoneNumber") val phoneNumber: String
)

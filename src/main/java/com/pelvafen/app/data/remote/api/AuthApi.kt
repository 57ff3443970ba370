/*
 * Retrofit declarations for the two authentication POST calls, registration and OTP verification.
 * Each returns the raw Response so callers can check the status code.
 */
package com.pelvafen.app.data.remote.api

import com.pelvafen.app.data.remote.dto.RegisterRequest
import com.pelvafen.app.data.remote.dto.RegisterResponse
import com.pelvafen.app.data.remote.dto.VerifyRequest
import com.pelvafen.app.data.remote.dto.VerifyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    
    @POST("api/v1/auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<RegisterResponse>
    
    @POST("api/v1/auth/verify")
    suspend fun verifyOtp(@Body body: VerifyRequest): Response<VerifyResponse>
}

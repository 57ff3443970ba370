/*
 * Declares the phone-number login contract. register takes a number, and verifyOtp exchanges that
 * number and a code for an AuthToken. The remaining calls read, store or clear the cached token
 * and user.
 */
package com.pelvafen.app.domain.repository

import com.pelvafen.app.domain.model.AuthToken
import com.pelvafen.app.domain.model.User
import com.pelvafen.app.domain.util.Resource

/**
 * Domain repository interface — defines the contract, data layer provides implementation
 */
interface AuthRepository {
    suspend fun register(phoneNumber: String): Resource<String>
    suspend fun verifyOtp(phoneNumber: String, otp: String): Resource<AuthToken>
    suspend fun getCachedToken(): AuthToken?
    suspend fun getCachedUser(): User?
    suspend fun saveToken(token: AuthToken)
    suspend fun saveUser(user: User)
    /**
     * The interface only clears the token; saveUser has no matching removal.
     */
    suspend fun clearToken()
}

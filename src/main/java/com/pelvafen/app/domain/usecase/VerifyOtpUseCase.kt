/*
 * Checks a phone number and OTP locally, then verifies them with the auth repository and, on
 * success, stores the returned token and a new user holding only that phone number.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.model.User
import com.pelvafen.app.domain.repository.AuthRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject

class VerifyOtpUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(phoneNumber: String, otp: String): Resource<User> {
        if (phoneNumber.isBlank()) {
            return Resource.Error(AppError.ValidationError("Phone number is required"))
        }

        // Both length and digits must hold, so "12345" and "12a456" are rejected before any
        // repository call.
        if (otp.length != 6 || !otp.all { it.isDigit() }) {
            return Resource.Error(AppError.ValidationError("OTP must be exactly 6 digits"))
        }

        // Errors keep their original error; the token and user are saved only on success, token
        // first.
        return when (val result = authRepository.verifyOtp(phoneNumber, otp)) {
            is Resource.Success -> {
                authRepository.saveToken(result.data)
                val user = User(
                    phoneNumber = phoneNumber
                )
                authRepository.saveUser(user)
                Resource.Success(user, "Verified successfully")
            }
            is Resource.Error -> Resource.Error(result.error)
            is Resource.Loading -> Resource.Loading()
        }
    }
}

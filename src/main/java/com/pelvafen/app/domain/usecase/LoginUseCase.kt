/*
 * Validates a phone number locally and calls the auth repository's register only when every check
 * passes, returning the repository's result unchanged.
 */
package com.pelvafen.app.domain.usecase

import com.pelvafen.app.domain.repository.AuthRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(phoneNumber: String): Resource<String> {
        val validationError = validatePhoneNumber(phoneNumber)
        if (validationError != null) {
            return Resource.Error(validationError)
        }
        return authRepository.register(phoneNumber)
    }

    private fun validatePhoneNumber(phoneNumber: String): AppError.ValidationError? {
        // Non-digits are dropped before every check, so "+254 712-345678" becomes 254712345678 and
        // passes, while the raw input is what gets passed to register.
        val cleanNumber = phoneNumber.replace("[^0-9]".toRegex(), "")
        
        if (cleanNumber.isEmpty()) {
            return AppError.ValidationError("Phone number is required")
        }
        
        if (cleanNumber.length < 12) {
            return AppError.ValidationError("Phone number must be 12 digits with country code (e.g., 254712345678)")
        }
        
        if (cleanNumber.length > 12) {
            return AppError.ValidationError("Phone number is too long")
        }
        
        // Starts with 2547 or 2541 for Kenya
        val pattern = "254[17]\\d{8}".toRegex()
        // The checks run in order, so a 12-digit number that fails only here gets the prefix
        // message; 254, then 1 or 7, then eight more digits passes.
        if (!cleanNumber.matches(pattern)) {
            return AppError.ValidationError("Must be a valid Kenyan Safaricom (2547) or Airtel (2541) number")
        }
        
        return null
    }
}

/*
 * Maps failures to a closed set of error types whose message the screens show. Repositories turn
 * exceptions and HTTP status codes into these through the two companion functions, and the
 * permission cases carry fixed texts.
 */
package com.pelvafen.app.domain.util

import java.io.IOException

/**
 * Domain errors; message is what the screens show.
 */
sealed class AppError(val message: String) {
    class ServerError(val code: Int, message: String) : AppError(message)
    class NetworkError : AppError("Network error. Check your connection and try again")
    class AuthenticationError(message: String) : AppError(message)
    class ValidationError(message: String) : AppError(message)
    class UnexpectedError(message: String) : AppError(message)
    class OverlayPermissionDenied : AppError("Display over other apps permission is required")
    class UssdPermissionDenied : AppError("Call redirection permission is required to block USSD codes")
    class VpnPermissionDenied : AppError("VPN permission is required to start protection")

    companion object {
        /**
         * Any IOException becomes NetworkError and its own message is dropped; other throwables
         * keep theirs, falling back to a generic text when it is null.
         */
        fun fromThrowable(throwable: Throwable): AppError = when (throwable) {
            is IOException -> NetworkError()
            else -> UnexpectedError(throwable.message ?: "Unexpected error")
        }

        /** Same ranges as the repositories use when an error body is present. */
        fun fromHttpCode(code: Int, message: String? = null): AppError = when (code) {
            // Listed before the 4xx range so 401 and 403 become AuthenticationError; 404 falls to
            // ValidationError, 302 to UnexpectedError.
            401, 403 -> AuthenticationError(message ?: "Authentication failed")
            in 400..499 -> ValidationError(message ?: "Request failed (HTTP $code)")
            in 500..599 -> ServerError(code, message ?: "Server error (HTTP $code)")
            else -> UnexpectedError(message ?: "Unexpected response (HTTP $code)")
        }
    }
}

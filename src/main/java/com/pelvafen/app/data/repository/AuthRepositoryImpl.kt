/*
 * Implements the auth repository: register and verifyOtp send requests through AuthApi, and
 * safeApiCall turns each Retrofit response or thrown exception into a Resource. Failed HTTP
 * responses go through parseErrorResponse, which reads the error body with Gson and maps the
 * status code to an AppError. Token and user caching calls pass straight to TokenStorage.
 */
package com.pelvafen.app.data.repository

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.pelvafen.app.data.local.TokenStorage
import com.pelvafen.app.data.remote.api.AuthApi
import com.pelvafen.app.data.remote.dto.ApiErrorResponse
import com.pelvafen.app.data.remote.dto.RegisterRequest
import com.pelvafen.app.data.remote.dto.VerifyRequest
import com.pelvafen.app.domain.model.AuthToken
import com.pelvafen.app.domain.model.User
import com.pelvafen.app.domain.repository.AuthRepository
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

/**
 * Concrete implementation of [AuthRepository] using Retrofit and token storage.
 */
@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val tokenStorage: TokenStorage,
    private val gson: Gson
) : AuthRepository {

    /**
     * On success the result is the server's message text, not a token.
     */
    override suspend fun register(phoneNumber: String): Resource<String> {
        return safeApiCall(
            call = { authApi.register(RegisterRequest(phoneNumber = phoneNumber)) },
            transform = { response -> response.message }
        )
    }

    /**
     * Only builds the AuthToken; nothing is stored here, so a caller must pass it to saveToken for
     * it to be cached.
     */
    override suspend fun verifyOtp(phoneNumber: String, otp: String): Resource<AuthToken> {
        return safeApiCall(
            call = {
                authApi.verifyOtp(VerifyRequest(phoneNumber = phoneNumber, otp = otp))
            },
            transform = { response ->
                AuthToken(accessToken = response.accessToken)
            }
        )
    }

    override suspend fun getCachedToken(): AuthToken? = tokenStorage.getToken()

    override suspend fun saveToken(token: AuthToken) {
        tokenStorage.saveToken(token)
    }

    override suspend fun clearToken() {
        tokenStorage.clearAll()
    }

    override suspend fun getCachedUser(): User? = tokenStorage.getUser()

    override suspend fun saveUser(user: User) {
        tokenStorage.saveUser(user)
    }

    /**
     * Generic safe API call wrapper that catches exceptions and HTTP errors,
     * converting them into [AppError] domain errors.
     */
    private suspend fun <T, R> safeApiCall(
        call: suspend () -> Response<R>,
        transform: (R) -> T
    ): Resource<T> {
        return try {
            val response = call()
            // isSuccessful covers 2xx codes, so 3xx and above go to parseErrorResponse.
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx reply without a body becomes a ServerError reported as code 204, whatever
                // the actual status was.
                if (body != null) {
                    Resource.Success(transform(body))
                } else {
                    Resource.Error(
                        AppError.ServerError(
                            code = 204,
                            message = "Empty response body"
                        )
                    )
                }
            } else {
                Resource.Error(parseErrorResponse(response))
            }
        } catch (e: IOException) {
            // IOException is caught before Exception, so connection failures become NetworkError
            // rather than going through fromThrowable.
            Resource.Error(AppError.NetworkError())
        } catch (e: Exception) {
            Resource.Error(AppError.fromThrowable(e))
        }
    }

    /**
     * Parses the error body from failed HTTP responses into typed [AppError].
     */
    private fun parseErrorResponse(response: Response<*>): AppError {
        // Only Gson's JsonSyntaxException is caught here; an IOException thrown while reading the
        // body reaches safeApiCall and becomes NetworkError.
        return try {
            // string() consumes the error body, so it can be read only once.
            val errorBody = response.errorBody()?.string()
            if (errorBody != null) {
                val apiError = gson.fromJson(errorBody, ApiErrorResponse::class.java)
                // 401 and 403 are matched before the 400..499 range, which would otherwise claim
                // them; for example, 404 gives ValidationError, 503 gives ServerError(503, ...),
                // and 302 gives UnexpectedError.
                when (response.code()) {
                    401, 403 -> AppError.AuthenticationError(apiError.message)
                    in 400..499 -> AppError.ValidationError(apiError.message)
                    in 500..599 -> AppError.ServerError(response.code(), apiError.message)
                    else -> AppError.UnexpectedError(apiError.message)
                }
            } else {
                AppError.fromHttpCode(response.code())
            }
        } catch (e: JsonSyntaxException) {
            // Malformed JSON falls back to a status-code error with a fixed message.
            AppError.fromHttpCode(response.code(), "Failed to parse error response")
        }
    }
}

package com.pelvafen.app.data.remote.interceptor

import com.pelvafen.app.data.local.TokenStorage
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp Interceptor that appends the Bearer token to requests.
 */
class AuthInterceptor @Inject constructor(
    private val tokenStorage: TokenStorage
) : Interceptor {

    /**
     * intercept is not a suspend function, so the token is read synchronously, once per request
     * rather than held in this class.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val token = tokenStorage.getTokenSync()

        // Don't add auth header if no token is available
        if (token == null) {
            // Without a token the request goes out unchanged.
            return chain.proceed(originalRequest)
        }

        // Build a new request with the authorization header
        val authenticatedRequest = originalRequest.newBuilder()
            .header("Authorization", "Bearer $token")
            .build()

        return chain.proceed(authenticatedRequest)
    }
}

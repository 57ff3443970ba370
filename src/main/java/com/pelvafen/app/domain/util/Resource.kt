package com.pelvafen.app.domain.util

/**
 * Result of a repository or use case call: data with an optional message, a domain error, or
 * still loading.
 */
sealed class Resource<T> {
    data class Success<T>(val data: T, val message: String? = null) : Resource<T>()
    data class Error<T>(val error: AppError) : Resource<T>()
    /**
     * Loading carries no data, so it is a plain class rather than a data class.
     */
    class Loading<T> : Resource<T>()
}

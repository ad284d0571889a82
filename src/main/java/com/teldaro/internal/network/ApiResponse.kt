package com.teldaro.internal.network

/**
 * The outcome of a server request: Retry for what may pass later (no connection, 408, 429, 5xx),
 * Failure for what will not.
 */
sealed class ApiResponse<out A> {
    data class Success<A>(val value: A) : ApiResponse<A>()
    data class Failure(val exception: Throwable) : ApiResponse<Nothing>()
    /**
     * Retry carries no cause. Callers queue the request rather than report it.
     */
    object Retry : ApiResponse<Nothing>()
    object Loading : ApiResponse<Nothing>()
}

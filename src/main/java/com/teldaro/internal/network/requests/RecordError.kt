package com.teldaro.internal.network.requests

import com.squareup.moshi.JsonClass

/**
 * An error the SDK met, as the server records it. The stack trace is kept short, so a queued
 * error fits in WorkManager's input data (10240 bytes at most).
 */
@JsonClass(generateAdapter = true)
data class RecordError(val message: String, val stackTrace: String?, val occurredAt: Long) {
    companion object {
        private const val MAX_STACK_TRACE = 4000

        /**
         * Only the stack trace is cut, to 4000 characters; the message from toString is kept
         * whole.
         */
        fun from(throwable: Throwable): RecordError = RecordError(
            throwable.toString(),
            throwable.stackTraceToString().take(MAX_STACK_TRACE),
            System.currentTimeMillis()
        )
    }
}

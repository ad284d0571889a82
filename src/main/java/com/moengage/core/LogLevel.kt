package com.moengage.core

/**
 * Log levels of the SDK's [com.moengage.core.internal.logger.Logger], most severe first.
 */
object LogLevel {
    /**
     * Gaps between values are allowed; Logger writes any value other than 1, 3 and 4 as VERBOSE.
     */
    const val ERROR = 1
    const val INFO = 3
    const val DEBUG = 4
    const val VERBOSE = 5
}

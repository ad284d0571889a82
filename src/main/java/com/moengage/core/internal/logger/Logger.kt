/*
 * Every public entry, on an instance or on the companion, ends in write, which maps the SDK's
 * level numbers to android.util.Log priorities and appends any throwable's stack trace. Instance
 * logs use the tag given to the constructor; the companion functions always use "MoEngage".
 */
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

/**
 * Writes the SDK's log lines to android.util.Log under [tag]; the message is built only when
 * written.
 */
class Logger(private val tag: String = TAG) {

    fun log(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) {
        write(tag, logLevel, throwable, message)
    }

    companion object {
        private const val TAG = "MoEngage"

        fun print(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) {
            write(TAG, logLevel, throwable, message)
        }

        fun e(message: String, throwable: Throwable) {
            write(TAG, LogLevel.ERROR, throwable) { message }
        }

        fun v(message: String) {
            write(TAG, LogLevel.VERBOSE) { message }
        }

        private fun write(tag: String, logLevel: Int, throwable: Throwable? = null, message: () -> String) {
            // Levels without a case of their own, VERBOSE and any other number such as 2, fall to
            // Log.VERBOSE.
            val priority = when (logLevel) {
                LogLevel.ERROR -> Log.ERROR
                LogLevel.INFO -> Log.INFO
                LogLevel.DEBUG -> Log.DEBUG
                else -> Log.VERBOSE
            }
            val text = message()
            // The stack trace follows the message text on a new line.
            Log.println(priority, tag, if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
        }
    }
}

/*
 * Holds one main-looper Handler, created on first use and shared SDK-wide.
 */
package com.moengage.core.internal.global

import android.os.Handler
import android.os.Looper

object GlobalResources {
    val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }
}

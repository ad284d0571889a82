package com.moengage.inapp.internal.model

/**
 * [globalDelay] is the least time between two in-apps; all three in seconds.
 */
data class InAppGlobalState(val globalDelay: Long, val lastShowTime: Long, val currentDeviceTime: Long)

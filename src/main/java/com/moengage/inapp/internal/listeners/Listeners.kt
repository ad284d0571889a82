/*
 * Callbacks for a resizeable nudge's size switch, each given the current size, and for video start
 * and pause.
 */
package com.moengage.inapp.internal.listeners

import com.moengage.inapp.internal.model.enums.DisplaySize

interface OnInAppDisplaySizeChangeListener {
    fun onDisplaySizeChangeStart(currentDisplaySize: DisplaySize)

    fun onDisplaySizeChangeEnd(currentDisplaySize: DisplaySize)
}

interface VideoPlaybackListener {
    fun onStart()

    fun onPause()
}

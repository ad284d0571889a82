/*
 * Extends VideoView so that every start() and pause() call, including the one from
 * onMediaPlayerReady, notifies the registered VideoPlaybackListener after the VideoView call. The
 * mute flag starts true and is only stored and read back; this class does not act on it.
 */
package com.moengage.inapp.internal.widgets

import android.content.Context
import android.widget.VideoView
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.listeners.VideoPlaybackListener

/**
 * A VideoView that starts muted and tells its listener when playback starts or pauses.
 */
class MoEVideoView(private val sdkInstance: SdkInstance, context: Context) : VideoView(context) {

    private val tag = "InApp_MoEVideoView"

    /**
     * Holds one listener; setting a new one replaces the old.
     */
    private var videoPlaybackListener: VideoPlaybackListener? = null

    private var isMute = true

    fun setVideoPlaybackListener(listener: VideoPlaybackListener) {
        videoPlaybackListener = listener
    }

    fun setMute(isMute: Boolean) {
        this.isMute = isMute
    }

    fun isMute(): Boolean = isMute

    fun onMediaPlayerReady() {
        sdkInstance.logger.log { "$tag onMediaPlayerReady() : starting playback" }
        start()
    }

    fun resetCurrentPosition() {
        seekTo(0)
    }

    override fun start() {
        super.start()
        videoPlaybackListener?.onStart()
    }

    override fun pause() {
        super.pause()
        videoPlaybackListener?.onPause()
    }
}

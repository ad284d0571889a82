/*
 * Builds an in-app video widget: it resolves a local URI for the campaign's video, reads the
 * video's width, height and audio flag, sizes a MoEVideoView to the video's aspect ratio, and
 * wraps it in a FrameLayout with an overlay of playback, mute and display-size controls.
 * createView drives the whole flow. It fetches the URI, registers the error, prepared, click and
 * completion listeners, computes the dimensions, builds the overlay through getVideoController and
 * returns the container. The MediaPlayer only exists once the prepared callback has run, so
 * updateVolume does nothing before then. A playback error dismisses the in-app through the SDK
 * task handler and records a load-failure stat for the campaign.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.ViewHandler
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.listeners.VideoPlaybackListener
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.MediaMeta
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.toInAppConfigMeta
import com.moengage.inapp.internal.widgets.MoEVideoView

/**
 * The widget's component content holds the video url, and the payload's campaign id is passed
 * along with it when the file is looked up.
 */
internal class VideoNudgeBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val inAppWidget: InAppWidget,
) : ResizeableNudgeBuilder(widgetBuilderMeta) {

    internal val tag = "InApp_8.7.1_VideoNudgeBuilder"

    /**
     * A single view instance is shared by createView, every overlay button and updateVolume. Its
     * mute flag is the state that updateVolume copies into the player.
     */
    private val videoView = MoEVideoView(
        widgetBuilderMeta.sdkInstance,
        widgetBuilderMeta.context
    )

    /**
     * Assigned only inside the prepared listener. Every use must therefore check isInitialized
     * first, as updateVolume does.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private val inAppFileManager = InAppFileManager(
        widgetBuilderMeta.context,
        widgetBuilderMeta.sdkInstance
    )

    override fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): View {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag createView() : Will create video widget: $inAppWidget"
        }

        val primaryContainerStyle = primaryContainerStyle
        // The prepared listener reads currentDisplaySize when it fires, not when this line runs,
        // so a size change made in between decides how the prepared player is laid out.
        currentDisplaySize = displaySize

        // create view
        val frameLayout = FrameLayout(widgetBuilderMeta.context)

        // A null content becomes an empty url. A null URI stops creation with
        // VideoNotFoundException before any listener or layout is set up.
        val videoUri = inAppFileManager
            .getVideoFromUrl(
                inAppWidget.component.content ?: "",
                widgetBuilderMeta.payload.campaignId
            ) ?: throw VideoNotFoundException(
            "Error while fetching video from url: ${inAppWidget.component.content}"
        )
        // Returning true marks the error as handled, so VideoView does not go on to call the
        // completion listener and reset playback.
        videoView.setOnErrorListener { mediaPlayer, what, extra ->
            widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR) {
                "$tag createView(): onErrorListener(): error type:$what, extra: $extra"
            }
            // The dismissal runs as a task on the SDK task handler. Any throwable is logged and
            // swallowed, and if dismissInApp throws, the IMP_VDO_LOAD_FLR stat is not recorded.
            widgetBuilderMeta.sdkInstance.taskHandler.executeRunnable {
                try {
                    widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR) {
                        "$tag createView(): onErrorListener(): handling error"
                    }
                    val viewHandler: ViewHandler =
                        InAppInstanceProvider.getControllerForInstance(widgetBuilderMeta.sdkInstance).viewHandler
                    val inAppConfigMeta = widgetBuilderMeta.payload.toInAppConfigMeta(
                        widgetBuilderMeta.sdkInstance
                    )
                    widgetBuilderMeta.sdkInstance.logger.log {
                        "$tag createView(): onErrorListener(): dismiss ${widgetBuilderMeta.payload.campaignId}"
                    }
                    viewHandler.dismissInApp(
                        widgetBuilderMeta.context,
                        inAppConfigMeta,
                        primaryContainerLayout
                    )
                    InAppInstanceProvider.getDeliveryLoggerForInstance(widgetBuilderMeta.sdkInstance)
                        .updateStatForCampaign(widgetBuilderMeta.payload, "IMP_VDO_LOAD_FLR")
                } catch (t: Throwable) {
                    widgetBuilderMeta.sdkInstance.logger.log(
                        LogLevel.ERROR,
                        t
                    ) { "$tag createView(): onErrorListener(): " }
                }
            }
            //To suppress completion
            return@setOnErrorListener true
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): videoUri: $videoUri" }
        videoView.setVideoURI(videoUri)

        // get video metadata
        val videoMeta = getVideoMeta(videoUri)
        // get campaign/resting size for video
        val dimension = getViewDimensionsFromPercentage(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            primaryContainerStyle
        )
        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): Campaign Dimension: $dimension" }
        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): Video Dimension: ${videoMeta.dimension}" }

        // adjust video dimens according to video resolution
        when (currentDisplaySize) {
            DisplaySize.FULLSCREEN -> {
                // Width comes from the full-screen dimension, and height follows the video's
                // aspect ratio. For example, a width of 1080 with a 1920x1080 video gives
                // 1080*1080/1920 = 607, because multiplying before dividing keeps integer
                // precision and the remainder is truncated.
                val fullScreenDimensions = getFullScreenViewDimension(
                    widgetBuilderMeta.viewCreationMeta, primaryContainerStyle
                )
                widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): fullScreen dimension: $fullScreenDimensions" }

                dimension.width = fullScreenDimensions.width
                dimension.height = videoMeta.dimension.height * dimension.width /
                        videoMeta.dimension.width
            }

            DisplaySize.MINIMISED -> {
                widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): setting displaySize: minimised" }
                // Keeps the percentage width and rescales only the height. For example, a width of
                // 540 with a 720x1280 video gives 1280*540/720 = 960. Any other display size keeps
                // the percentage dimension unchanged.
                dimension.height = videoMeta.dimension.height * dimension.width /
                        videoMeta.dimension.width
            }

            else -> {}
        }
        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): final computed dimension: $dimension" }

        // exclude the given width from the video width
        dimension.width -= toExclude.width
        // The width here has already been reduced by toExclude.width, while the height still
        // matches the width before that reduction.
        val layoutParams = FrameLayout.LayoutParams(
            dimension.width,
            dimension.height
        )
        layoutParams.gravity = Gravity.CENTER
        videoView.layoutParams = layoutParams
        frameLayout.addView(videoView)

        // create & manage video controller
        val videoController = getVideoController(
            primaryContainerLayout, frameLayout, videoMeta, currentDisplaySize
        )

        // Runs after setVideoURI has prepared the player, and applies the cropping scale mode, the
        // current mute state and the final layout size.
        videoView.setOnPreparedListener { mp ->
            widgetBuilderMeta.sdkInstance.logger.log {
                "$tag createView(): onPrepareListener(): currentPosition= ${mp.currentPosition} " +
                        "videoHeight= ${mp.videoHeight} videoWidth= ${mp.videoWidth} aspectRatio= " +
                        "${mp.videoWidth.toFloat() / mp.videoHeight}"
            }
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            // mediaPlayer is lateinit and assigned only here; updateVolume does nothing before
            // the prepared callback, which then applies the current mute state.
            mediaPlayer = mp
            updateVolume()
            // Shows the overlay as soon as playback is possible.
            showMediaController(videoController, true)
            when (currentDisplaySize) {
                DisplaySize.FULLSCREEN -> {
                    // Uses the prepared player's own video size here rather than the retriever
                    // metadata, so the height again follows the real aspect ratio at full-screen
                    // width.
                    val fullScreenDimensions = getFullScreenViewDimension(
                        widgetBuilderMeta.viewCreationMeta, primaryContainerStyle
                    )
                    videoView.layoutParams.width = fullScreenDimensions.width
                    videoView.layoutParams.height = mp.videoHeight *
                            fullScreenDimensions.width / mp.videoWidth
                    widgetBuilderMeta.sdkInstance.logger.log {
                        "$tag createView(): onPrepareListener(): " +
                                "fullscreen dimensions: $fullScreenDimensions"
                    }
                }

                DisplaySize.MINIMISED -> {
                    // The excluded width stays removed, so once the player is prepared the
                    // minimised view keeps the reduced width used at creation.
                    videoView.layoutParams.width = dimension.width
                    videoView.layoutParams.height = dimension.height
                    widgetBuilderMeta.sdkInstance.logger.log {
                        "$tag createView(): onPrepareListener(): minimised dimensions: $dimension"
                    }
                }

                else -> {}
            }
            videoView.onMediaPlayerReady()
        }
        // A tap anywhere on the container shows the overlay again once it has been hidden.
        frameLayout.setOnClickListener {
            showMediaController(videoController, true)
        }
        // At the end of the video the player is paused and rewound to the start instead of staying
        // on the last frame.
        videoView.setOnCompletionListener {
            widgetBuilderMeta.sdkInstance.logger.log { "$tag createView(): setOnCompletion(): " }
            videoView.pause()
            videoView.resetCurrentPosition()
            showMediaController(videoController, false)
        }
        // Added after the video view, so the FrameLayout draws the overlay on top of the video.
        frameLayout.addView(videoController)

        // fill layout
        val frameLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The weight and centre gravity take effect only when the container's parent is a
        // LinearLayout.
        frameLayoutParams.weight = 0.9f
        frameLayoutParams.gravity = Gravity.CENTER
        frameLayout.layoutParams = frameLayoutParams

        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView() : created widget: $inAppWidget" }
        return frameLayout
    }

    /**
     * Builds a full-size overlay of centred play and pause buttons, optional bottom-start audio
     * buttons and the display-size controls. It returns the overlay hidden.
     */
    private fun getVideoController(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        meta: MediaMeta,
        size: DisplaySize
    ): FrameLayout {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag getVideoController() : Will create video controller" }

        val controllerLayout = FrameLayout(widgetBuilderMeta.context)

        // play button
        val play = getControllerButton(Gravity.CENTER, R.drawable.moengage_inapp_play)
        // Play and pause both start hidden. The playback listener below shows one of them,
        // depending on the view's playing state.
        play.setOnClickListener {
            videoView.start()
        }
        play.setVisibility(View.GONE)
        controllerLayout.addView(play)

        // pause button
        val pause = getControllerButton(Gravity.CENTER, R.drawable.moengage_inapp_pause)
        pause.setOnClickListener {
            videoView.pause()
        }
        pause.setVisibility(View.GONE)
        controllerLayout.addView(pause)

        videoView.setVideoPlaybackListener(object : VideoPlaybackListener {
            override fun onStart() {
                // The buttons are swapped only if the view really is playing, so a start callback
                // that didn't lead to playback leaves them unchanged.
                if (!videoView.isPlaying) {
                    return
                }
                play.setVisibility(View.GONE)
                pause.setVisibility(View.VISIBLE)
            }

            override fun onPause() {
                // Mirrors onStart: the play button appears only when playback has actually
                // stopped.
                if (videoView.isPlaying) {
                    return
                }
                pause.setVisibility(View.GONE)
                play.setVisibility(View.VISIBLE)
            }
        })

        // audio controller
        if (meta.hasAudio) {
            // Audio buttons exist only when the metadata reports an audio track. Without one,
            // there is no mute control at all.
            val audioOn = getControllerButton(
                Gravity.START or Gravity.BOTTOM, R.drawable.moengage_inapp_mute
            )
            val audioOff = getControllerButton(
                Gravity.START or Gravity.BOTTOM, R.drawable.moengage_inapp_unmute
            )

            // Clears the view's mute flag, pushes it into the player through updateVolume, then
            // updates the pair of buttons. The other button does the same with the opposite value.
            audioOn.setOnClickListener {
                videoView.setMute(false)
                updateVolume()
                handleAudioController(false, audioOn, audioOff)
            }

            audioOff.setOnClickListener {
                videoView.setMute(true)
                updateVolume()
                handleAudioController(true, audioOn, audioOff)
            }

            controllerLayout.addView(audioOn)
            controllerLayout.addView(audioOff)
            // Sets the starting button state with the same argument the mute click uses.
            handleAudioController(true, audioOn, audioOff)
        }

        // Gets the metadata dimension, the current display size and the video view, so the
        // display-size controls can resize the media container inside the primary container.
        attachDisplaySizeControllers(
            primaryContainerLayout,
            mediaContainer,
            meta.dimension,
            size,
            controllerLayout,
            videoView
        )

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        controllerLayout.layoutParams = layoutParams
        // Stays hidden until showMediaController makes it visible from the prepared listener or a
        // container tap.
        controllerLayout.visibility = View.GONE

        widgetBuilderMeta.sdkInstance.logger.log { "$tag getVideoController() : completed" }
        return controllerLayout
    }

    /**
     * Reads width, height and audio presence from the file. A has-audio value of "yes" in any case
     * gives true, while a missing value gives false.
     */
    private fun getVideoMeta(uri: Uri): MediaMeta {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag getVideoMeta() : uri: $uri" }
        val retriever = MediaMetadataRetriever()
        return try {
            // Every failure here, including a missing width or height, is caught below and
            // rethrown as one CouldNotCreateViewException. The retriever is released in finally on
            // both paths.
            retriever.setDataSource(widgetBuilderMeta.context, uri)
            val mediaMeta = MediaMeta(
                ViewDimension(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        ?.toInt()
                        ?: throw CouldNotCreateViewException("unable to parse video width"),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        ?.toInt()
                        ?: throw CouldNotCreateViewException("unable to parse video height")
                ),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                    ?.let {
                        "yes".equals(it, ignoreCase = true)
                    } ?: false
            )
            widgetBuilderMeta.sdkInstance.logger.log { "$tag getVideoMeta() : metadata: $mediaMeta" }
            return mediaMeta
        } catch (t: Throwable) {
            widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, t) {
                "$tag unable to fetch video dimensions"
            }
            throw CouldNotCreateViewException("unable to fetch video dimensions")
        } finally {
            retriever.release()
        }
    }

    /**
     * Copies the view's mute flag into the player as volume 0 or 1 on both channels. The flag is
     * read before the init check, and the call returns early until the prepared listener has set
     * mediaPlayer.
     */
    private fun updateVolume() {
        val isMuted: Boolean = videoView.isMute()
        if (!::mediaPlayer.isInitialized) return
        widgetBuilderMeta.sdkInstance.logger.log { "$tag updateVolume(): will try to update the media state to isMute=$isMuted" }
        if (isMuted) {
            mediaPlayer.setVolume(0f, 0f)
        } else {
            mediaPlayer.setVolume(1f, 1f)
        }
        widgetBuilderMeta.sdkInstance.logger.log { "$tag updateVolume(): updated media state to isMute=$isMuted" }
    }
}

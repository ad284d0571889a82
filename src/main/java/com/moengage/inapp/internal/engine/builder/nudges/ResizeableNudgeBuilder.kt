/*
 * Provides the shared behaviour of in-app nudges that switch between a minimised and a fullscreen
 * size: media controller buttons, their fade in and out, the mute toggle and the animated resize.
 * attachDisplaySizeControllers adds two overlapping buttons. Each click builds a fresh AnimatorSet
 * via getResizeValueAnimator, which drives updateContainerAnimatedDimension and
 * updateViewAnimatedDimension on every frame. The start and end of each animation go through
 * onDisplaySizeChangeStart and onDisplaySizeChangeEnd to the listener installed by
 * handleBackgroundImageForResizeableNudge, so that call must come before any resize for the
 * background image to follow the size. Sizes are read from the payload's primary container style,
 * and currentDisplaySize is written by the click handlers.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.getUnspecifiedViewDimension
import com.moengage.inapp.internal.engine.generateBitmapFromRes
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.listeners.OnInAppDisplaySizeChangeListener
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ContainerStyle

/**
 * Builder class to build all resizeable in-app nudges.
 * At a time, a resizeable nudge is in one of two states: FULLSCREEN (expanded)
 * or MINIMISED (collapsed / normal size).
 */
internal abstract class ResizeableNudgeBuilder(widgetBuilderMeta: WidgetBuilderMeta) :
    NudgeBuilder(widgetBuilderMeta) {

    /**
     * Set only by the resize button click handlers, right after the animation starts, so it names
     * the target size while the animation is still running; reading it before any click throws
     * because it is lateinit.
     */
    internal lateinit var currentDisplaySize: DisplaySize

    /**
     * Null until handleBackgroundImageForResizeableNudge runs, so until then the display size
     * change hooks do nothing; a second call replaces the earlier listener and only the last image
     * view is tracked.
     */
    private var onInAppDisplaySizeChangeListener: OnInAppDisplaySizeChangeListener? = null

    private val tag = "InApp_8.7.1_ResizeableNudgeBuilder"

    /**
     * Implemented by each concrete nudge to build its view inside the given primary container
     * layout; failure is reported with CouldNotCreateViewException.
     */
    @Throws(CouldNotCreateViewException::class)
    abstract fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): View

    /**
     * Hides the background image while minimised and installs the listener that keeps it in step
     * with resizing. Traced through the click handlers: growing reports start with MINIMISED,
     * which shows the image; shrinking reports start with FULLSCREEN, which hides it at once; the
     * end of a shrink hides it again, and the end of a grow leaves it shown.
     */
    fun handleBackgroundImageForResizeableNudge(
        containerStyle: ContainerStyle,
        imageView: ImageView
    ) {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag handleBackgroundImageForResizeableNudge() : " }

        // Sets only the initial state; later changes arrive through the listener below.
        if (containerStyle.displaySize == DisplaySize.MINIMISED) {
            imageView.visibility = View.GONE
        }

        onInAppDisplaySizeChangeListener = object : OnInAppDisplaySizeChangeListener {
            // Receives the size just reached, and only MINIMISED changes anything here.
            override fun onDisplaySizeChangeEnd(currentDisplaySize: DisplaySize) {
                widgetBuilderMeta.sdkInstance.logger.log {
                    "$tag handleBackgroundImageForResizeableNudge() : " +
                            "onDisplaySizeChangeEnd(): currentDisplaySize: $currentDisplaySize"
                }
                if (currentDisplaySize == DisplaySize.MINIMISED) {
                    imageView.visibility = View.GONE
                }
            }

            // Receives the size being left, not the target: MINIMISED here means the nudge is
            // about to grow, so the image is shown for the fullscreen state.
            override fun onDisplaySizeChangeStart(currentDisplaySize: DisplaySize) {
                widgetBuilderMeta.sdkInstance.logger.log {
                    "$tag handleBackgroundImageForResizeableNudge() : " +
                            "onDisplaySizeChangeStart(): currentDisplaySize: $currentDisplaySize"
                }
                imageView.visibility =
                    if (currentDisplaySize == DisplaySize.MINIMISED) View.VISIBLE else View.GONE
            }
        }
        widgetBuilderMeta.sdkInstance.logger.log { "$tag handleBackgroundImageForResizeableNudge() : completed" }
    }

    /**
     * Fades the controller in and, when autoHide is set, fades it out again 1500 ms later.
     */
    fun showMediaController(controllerView: View, autoHide: Boolean) {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag showMediaController(): " }
        // Returning while already visible means a repeated call neither restarts the fade nor
        // schedules another hide.
        if (controllerView.visibility == View.VISIBLE) {
            return
        }

        val fadeInAnimation = AnimationUtils.loadAnimation(widgetBuilderMeta.context, R.anim.fade_in)
        fadeInAnimation.duration = 300
        // fillAfter keeps the last fade-in frame applied after the 300 ms animation finishes.
        fadeInAnimation.fillAfter = true

        controllerView.animation = fadeInAnimation
        controllerView.visibility = View.VISIBLE

        if (autoHide) {
            try {
                // The delayed runnable runs later on the view's message queue; a throwable raised
                // while scheduling it is logged, not rethrown.
                controllerView.postDelayed(
                    {
                        // Skips the fade-out when the controller has already been hidden by
                        // something else during the delay.
                        if (controllerView.visibility == View.GONE) {
                            return@postDelayed
                        }
                        val fadeOutAnimation =
                            AnimationUtils.loadAnimation(widgetBuilderMeta.context, R.anim.fade_out)
                        fadeOutAnimation.duration = 300
                        fadeOutAnimation.fillAfter = false

                        controllerView.animation = fadeOutAnimation
                        controllerView.visibility = View.GONE
                    },
                    1500
                )
            } catch (t: Throwable) {
                widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag showMediaController(): " }
            }
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$tag showMediaController(): completed" }
    }

    /**
     * Builds a clickable square image button of 48 dp with 8 dp padding on every side, laid out
     * for a FrameLayout parent with the given gravity. With densityScale 2.0 the button is 96 px
     * wide and high, with 16 px padding.
     */
    fun getControllerButton(gravity: Int, bitmapResource: Int): ImageView {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag getControllerButton() : " }

        // error() throws IllegalStateException when the bitmap cannot be made, so callers get an
        // exception instead of an empty button.
        val bitmap = generateBitmapFromRes(
            widgetBuilderMeta.sdkInstance,
            widgetBuilderMeta.context,
            bitmapResource
        ) ?: error("getControllerButton() : Couldn't create controller button, imageBitmap is null.")

        val controllerButton = ImageView(widgetBuilderMeta.context)
        val buttonSize = (48 * widgetBuilderMeta.densityScale).toInt()
        val viewDimension = ViewDimension(buttonSize, buttonSize)

        controllerButton.setImageBitmap(bitmap)
        val layoutParams = FrameLayout.LayoutParams(viewDimension.width, viewDimension.height)
        layoutParams.gravity = gravity
        val padding = (8 * widgetBuilderMeta.densityScale).toInt()
        controllerButton.setPadding(padding, padding, padding, padding)
        controllerButton.layoutParams = layoutParams
        controllerButton.isClickable = true

        widgetBuilderMeta.sdkInstance.logger.log { "$tag getControllerButton() : completed" }
        return controllerButton
    }

    /**
     * Shows exactly one of the two buttons: the audio-off button when muted, the audio-on button
     * otherwise.
     */
    fun handleAudioController(isMute: Boolean, audioOffButton: View, audioOnButton: View) {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag handleAudioController(): isMute=$isMute" }
        if (isMute) {
            audioOffButton.visibility = View.VISIBLE
            audioOnButton.visibility = View.GONE
        } else {
            audioOffButton.visibility = View.GONE
            audioOnButton.visibility = View.VISIBLE
        }
    }

    /**
     * Adds the fullscreen and minimise buttons at the same bottom-end spot of controllerContainer,
     * so visibility alone decides which one is seen, and wires each to animate the nudge to the
     * other size. Each click builds a new AnimatorSet with its own listener, and that listener
     * removes itself when the animation ends.
     */
    fun attachDisplaySizeControllers(
        primaryContainer: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: ViewDimension,
        displaySize: DisplaySize,
        controllerContainer: FrameLayout,
        mediaView: View,
    ) {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag addScreenControllers(): Will try to add displaySize " +
                    "controllers to media controller"
        }

        val fullscreenController =
            getControllerButton(Gravity.BOTTOM or Gravity.END, R.drawable.moengage_inapp_fullscreen)
        val minimiseController =
            getControllerButton(Gravity.BOTTOM or Gravity.END, R.drawable.moengage_inapp_minimise)

        // Grow path: the animation interpolates the containers toward the fullscreen size, and the
        // end handler then switches their heights to MATCH_PARENT so they fill the parent.
        fullscreenController.setOnClickListener {
            val targetDisplaySize = DisplaySize.FULLSCREEN
            val animatorSet = getResizeValueAnimator(
                primaryContainer,
                mediaContainer,
                mediaDimension,
                targetDisplaySize,
                mediaView
            )
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Passes the size being left; the background image listener depends on this to
                    // show the image as growth begins.
                    onDisplaySizeChangeStart(DisplaySize.MINIMISED)
                }

                override fun onAnimationEnd(animation: Animator) {
                    val primaryContainerLayoutParams =
                        primaryContainer.layoutParams as FrameLayout.LayoutParams
                    // ORs TOP into the existing gravity bits instead of replacing them, so the
                    // horizontal placement is kept.
                    primaryContainerLayoutParams.gravity =
                        primaryContainerLayoutParams.gravity or Gravity.TOP
                    primaryContainerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                    primaryContainer.layoutParams = primaryContainerLayoutParams

                    // The cast expects mediaContainer to have a parent view, whose height becomes
                    // MATCH_PARENT to match the primary container.
                    val mediaParentView = mediaContainer.parent as View
                    val mediaParentViewLayoutParams = mediaParentView.layoutParams
                    mediaParentViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                    mediaParentView.layoutParams = mediaParentViewLayoutParams
                    // The buttons are swapped only after the animation ends, so the fullscreen
                    // button stays shown for the whole 300 ms.
                    fullscreenController.visibility = View.GONE
                    minimiseController.visibility = View.VISIBLE
                    animatorSet.removeListener(this)

                    onDisplaySizeChangeEnd(DisplaySize.FULLSCREEN)

                    // Re-centres the media view after the last frame; updateViewAnimatedDimension
                    // also sets CENTER on every frame.
                    val layoutParams = mediaView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER
                    mediaView.layoutParams = layoutParams
                }

                override fun onAnimationCancel(animation: Animator) {
                    /* no-op */
                }

                override fun onAnimationRepeat(animation: Animator) {
                    /* no-op */
                }
            })
            animatorSet.start()
            // Written right after start(), so it already names the target size while the animation
            // is running.
            currentDisplaySize = targetDisplaySize
        }
        controllerContainer.addView(fullscreenController)

        // Shrink path: the containers return to the style-derived width, with their heights left
        // as WRAP_CONTENT on every frame.
        minimiseController.setOnClickListener {
            val targetDisplaySize = DisplaySize.MINIMISED
            val animatorSet = getResizeValueAnimator(
                primaryContainer,
                mediaContainer,
                mediaDimension,
                targetDisplaySize,
                mediaView
            )
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    val primaryContainerLayoutParams =
                        primaryContainer.layoutParams as FrameLayout.LayoutParams
                    // Applies the gravity for the payload position when the animation starts,
                    // before the container begins to shrink.
                    setLayoutGravity(
                        widgetBuilderMeta.sdkInstance,
                        primaryContainerLayoutParams,
                        widgetBuilderMeta.payload.position
                    )
                    // As in the grow path, the size being left is passed, which makes the
                    // background image hide at once.
                    onDisplaySizeChangeStart(DisplaySize.FULLSCREEN)
                }

                override fun onAnimationEnd(animation: Animator) {
                    minimiseController.visibility = View.GONE
                    fullscreenController.visibility = View.VISIBLE

                    animatorSet.removeListener(this)

                    onDisplaySizeChangeEnd(DisplaySize.MINIMISED)

                    val layoutParams = mediaView.layoutParams as FrameLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER
                    mediaView.layoutParams = layoutParams
                }

                override fun onAnimationCancel(animation: Animator) {
                    /* no-op */
                }

                override fun onAnimationRepeat(animation: Animator) {
                    /* no-op */
                }
            })
            animatorSet.start()
            currentDisplaySize = targetDisplaySize
        }
        controllerContainer.addView(minimiseController)

        // Chooses which button is shown first: the one that leads away from the starting size.
        when (displaySize) {
            DisplaySize.FULLSCREEN -> {
                minimiseController.visibility = View.VISIBLE
                fullscreenController.visibility = View.GONE
            }

            DisplaySize.MINIMISED -> {
                minimiseController.visibility = View.GONE
                fullscreenController.visibility = View.VISIBLE
            }

            else -> { /* no-op */
            }
        }
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag addScreenControllers(): displaySize controllers added " +
                    "successfully. Default displaySize: $displaySize"
        }
    }

    /**
     * Applies one frame of the container resize by linear interpolation between the initial and
     * target sizes. With initial width 300, target 1000 and fraction 0.5 the width is 300 + 700 ×
     * 0.5 = 650. The media container gets both interpolated values; its parent and the primary
     * container get the width, and the height only when growing, otherwise WRAP_CONTENT so they
     * follow their content.
     */
    @Suppress("LongParameterList")
    private fun updateContainerAnimatedDimension(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        initialDimension: ViewDimension,
        targetDimension: ViewDimension,
        fraction: Float,
        animateToDisplaySize: DisplaySize
    ) {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag updateContainerAnimatedDimension(): will update the dimension for " +
                    "fraction=$fraction and animating to displaySize: $animateToDisplaySize"
        }
        // toInt() truncates toward zero, so intermediate sizes can fall up to one pixel short of
        // the exact value.
        val currentWidth = (initialDimension.width +
                (targetDimension.width - initialDimension.width) * fraction).toInt()
        val currentHeight = (initialDimension.height +
                (targetDimension.height - initialDimension.height) * fraction).toInt()

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag updateContainerAnimatedDimension(): currentWidth= " +
                    "$currentWidth currentHeight=$currentHeight"
        }

        // These params objects are changed in place and not reassigned, so no explicit relayout is
        // requested here.
        val mediaContainerParams = mediaContainer.layoutParams

        mediaContainerParams.width = currentWidth
        mediaContainerParams.height = currentHeight

        // The cast expects the media container to be attached to a parent view.
        val mediaContainerParentView = mediaContainer.parent as View

        val mediaContainerParentLayoutParams = mediaContainerParentView.layoutParams

        mediaContainerParentLayoutParams.width = currentWidth

        if (animateToDisplaySize == DisplaySize.FULLSCREEN) {
            mediaContainerParentLayoutParams.height = currentHeight
        } else {
            mediaContainerParentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val primaryContainerLayoutParams = primaryContainerLayout.layoutParams

        primaryContainerLayoutParams.width = currentWidth
        if (animateToDisplaySize == DisplaySize.FULLSCREEN) {
            primaryContainerLayoutParams.height = currentHeight
        } else {
            primaryContainerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag updateContainerAnimatedDimension(): updated dimensions for " +
                    "fraction=$fraction and animating to displaySize: $animateToDisplaySize"
        }
    }

    /**
     * Applies one frame of the media view resize with the same linear formula and forces CENTER
     * gravity; the view's params must be FrameLayout.LayoutParams or the cast throws
     * ClassCastException.
     */
    private fun updateViewAnimatedDimension(
        view: View,
        initialDimension: ViewDimension,
        targetDimension: ViewDimension,
        fraction: Float
    ) {
        val currentWidth =
            (initialDimension.width + (targetDimension.width - initialDimension.width) * fraction).toInt()
        val currentHeight =
            (initialDimension.height + (targetDimension.height - initialDimension.height) * fraction).toInt()

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag updateViewAnimatedDimension(): currentWidth= " +
                    "$currentWidth currentHeight=$currentHeight"
        }

        val viewLayoutParams = view.layoutParams as FrameLayout.LayoutParams
        viewLayoutParams.gravity = Gravity.CENTER
        viewLayoutParams.width = currentWidth
        viewLayoutParams.height = currentHeight

        // Reassigning the params through setLayoutParams asks the view to lay out again.
        view.layoutParams = viewLayoutParams
    }

    /**
     * Builds a 300 ms AnimatorSet of two ValueAnimators from 0 to 1 played together under one
     * accelerate-decelerate interpolator. One resizes the containers from their current size to
     * the style-derived target; the other resizes the media view between its minimised and
     * fullscreen sizes in the requested direction.
     */
    @Suppress("LongParameterList")
    @Throws(CouldNotCreateViewException::class)
    fun getResizeValueAnimator(
        primaryContainerLayout: RelativeLayout,
        mediaContainer: FrameLayout,
        mediaDimension: ViewDimension,
        displaySize: DisplaySize,
        mediaView: View
    ): AnimatorSet {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): will try build animator according to " +
                    "displaySize=$displaySize"
        }

        val primaryContainer = widgetBuilderMeta.payload.primaryContainer

        // The start size is read from the current layout params, so each resize begins from
        // wherever the previous one left the container.
        val initialViewDimension = ViewDimension(
            primaryContainerLayout.layoutParams.width,
            primaryContainerLayout.layoutParams.height
        )

        // WRAP_CONTENT is a negative constant, not a size, so the measured content height replaces
        // it before interpolation. Other negative values, such as the MATCH_PARENT height set
        // after growing, are kept; when shrinking this has no effect because container heights are
        // WRAP_CONTENT on every frame.
        if (initialViewDimension.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            initialViewDimension.height =
                getUnspecifiedViewDimension(primaryContainerLayout).height
        }

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): initial view dimension=$initialViewDimension"
        }

        // fullscreen in-app dimension
        val fullScreenViewDimension = getFullScreenViewDimension(
            widgetBuilderMeta.viewCreationMeta,
            primaryContainer.style
        )
        // Keeps the media aspect ratio at the fullscreen width using integer division: media
        // 1920×1080 and width 1080 give 1080 × 1080 / 1920 = 607. A media width of 0 throws
        // ArithmeticException.
        fullScreenViewDimension.height =
            (mediaDimension.height * fullScreenViewDimension.width) / mediaDimension.width

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): fullscreen video dimension=$fullScreenViewDimension"
        }

        // small view dimension
        val minimisedViewDimension = getViewDimensionsFromPercentage(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            primaryContainer.style
        )

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): minimised video dimension=$minimisedViewDimension"
        }

        // Applies the same aspect-ratio rule at the minimised width.
        minimisedViewDimension.height =
            (mediaDimension.height * minimisedViewDimension.width) / mediaDimension.width

        // The container target comes straight from the style, without the aspect-ratio height
        // applied to the two media sizes above.
        val targetDimension = when (displaySize) {
            DisplaySize.FULLSCREEN -> getFullScreenViewDimension(
                widgetBuilderMeta.viewCreationMeta,
                primaryContainer.style
            )
            DisplaySize.MINIMISED -> getViewDimensionsFromPercentage(
                widgetBuilderMeta.viewCreationMeta.deviceDimensions,
                primaryContainer.style
            )
        }

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag getResizeValueAnimator(): target view dimension=$targetDimension"
        }

        val containerResizeAnimator = ValueAnimator.ofFloat(0f, 1f)
        containerResizeAnimator.addUpdateListener {
            updateContainerAnimatedDimension(
                primaryContainerLayout,
                mediaContainer,
                initialViewDimension,
                targetDimension,
                it.animatedFraction,
                displaySize
            )
        }

        // The media view always moves between the two fixed media sizes, not from its current
        // size.
        val resizeAnimator = ValueAnimator.ofFloat(0f, 1f)
        resizeAnimator.addUpdateListener {
            when (displaySize) {
                DisplaySize.FULLSCREEN -> {
                    updateViewAnimatedDimension(
                        mediaView,
                        minimisedViewDimension,
                        fullScreenViewDimension,
                        it.animatedFraction
                    )
                }

                DisplaySize.MINIMISED -> {
                    updateViewAnimatedDimension(
                        mediaView,
                        fullScreenViewDimension,
                        minimisedViewDimension,
                        it.animatedFraction
                    )
                }
            }
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$tag getResizeValueAnimator(): completed" }
        // The interpolator and duration set on the AnimatorSet apply to both child animators, so
        // the container and media frames stay in step.
        return AnimatorSet().apply {
            playTogether(containerResizeAnimator, resizeAnimator)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
        }
    }

    /**
     * Reads the starting size from the primary container style; a missing value throws
     * CouldNotCreateViewException.
     */
    val displaySize: DisplaySize
    @Throws(CouldNotCreateViewException::class)
    get() {
        val containerStyle = primaryContainerStyle

        return containerStyle.displaySize
            ?: throw CouldNotCreateViewException("'displaySize' is not defined for primary container.")
    }

    /**
     * The cast throws ClassCastException when the primary container style is of any other style
     * type.
     */
    val primaryContainerStyle: ContainerStyle
    get() {
        return widgetBuilderMeta.payload.primaryContainer.style as ContainerStyle
    }

    /**
     * Open hooks called by the click handlers; an override that does not call super stops the
     * background image listener from hearing the change.
     */
    open fun onDisplaySizeChangeStart(displaySize: DisplaySize) {
        onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(displaySize)
    }

    open fun onDisplaySizeChangeEnd(displaySize: DisplaySize) {
        onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(displaySize)
    }
}

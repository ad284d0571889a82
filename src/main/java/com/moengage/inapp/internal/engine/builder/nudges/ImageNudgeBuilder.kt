/*
 * Builds the view for an image or GIF nudge: createView wraps the given ImageView in a FrameLayout
 * and stacks a display-size controller layer on top of it. onDisplaySizeChangeEnd reloads the GIF
 * the first time the nudge finishes changing to full screen. getImageController makes the
 * controller layer hidden, and showMediaController shows it at creation and on every tap of the
 * container. The shouldReloadGif flag is the only state this class keeps across calls.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.loadGifOnMainThread
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.style.ImageStyle
import java.io.File

/**
 * A null gifFile means there is no GIF to reload; only a non-null file triggers the full-screen
 * reload, which also passes style.border to the loader.
 */
internal class ImageNudgeBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val imageView: ImageView,
    private val gifFile: File?,
    private val style: ImageStyle
) : ResizeableNudgeBuilder(widgetBuilderMeta) {

    private val tag = "InApp_8.7.1_ImageNudgeBuilder"

    /**
     * Starts true and is cleared before the first reload, so the GIF is reloaded at most once per
     * builder even if the nudge goes full screen again.
     */
    private var shouldReloadGif = true

    @Throws(CouldNotCreateViewException::class)
    override fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): FrameLayout {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView() : will create image view" }
        val containerLayout = FrameLayout(widgetBuilderMeta.context)
        containerLayout.addView(imageView)

        currentDisplaySize = displaySize

        // The imageView must already have layout params, because their width and height are read
        // here to size the controllers, which are built for the display size just recorded.
        val imageController = getImageController(
            primaryContainerLayout,
            containerLayout,
            ViewDimension(imageView.layoutParams.width, imageView.layoutParams.height),
            currentDisplaySize,
            imageView
        )
        // Added after the image, so it is drawn over it inside the FrameLayout.
        containerLayout.addView(imageController)

        containerLayout.setOnClickListener {
            showMediaController(imageController, true)
        }

        // The controller starts GONE, so it is shown once right away; the click listener above
        // shows it again on each tap.
        showMediaController(imageController, true)

        containerLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            // The weight only takes effect when the parent is a LinearLayout, where spare space is
            // shared out by weight.
            weight = 0.9f
        }

        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView() : completed" }
        return containerLayout
    }

    private fun getImageController(
        primaryContainerLayout: RelativeLayout,
        imageLayout: FrameLayout,
        dimension: ViewDimension,
        size: DisplaySize,
        view: ImageView
    ): FrameLayout {
        widgetBuilderMeta.sdkInstance.logger.log { "$tag getImageController(): Will create the image/gif controller" }
        val displaySizeControllerLayout = FrameLayout(widgetBuilderMeta.context)
        attachDisplaySizeControllers(
            primaryContainerLayout,
            imageLayout,
            dimension,
            size,
            displaySizeControllerLayout,
            view
        )

        displaySizeControllerLayout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply { gravity = Gravity.BOTTOM }

        // Hidden until showMediaController is called, and kept at the bottom of the image
        // container by its BOTTOM gravity.
        displaySizeControllerLayout.visibility = View.GONE

        widgetBuilderMeta.sdkInstance.logger.log { "$tag getImageController(): Will create the image/gif controller" }

        return displaySizeControllerLayout
    }

    override fun onDisplaySizeChangeStart(displaySize: DisplaySize) {
        super.onDisplaySizeChangeStart(displaySize)
    }

    override fun onDisplaySizeChangeEnd(displaySize: DisplaySize) {
        super.onDisplaySizeChangeEnd(displaySize)
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag onDisplaySizeChangeEnd(): "
        }
        // All three checks must pass, so ending in MINIMISED, or having a null gifFile, leaves the
        // flag set and loads nothing.
        if (shouldReloadGif && displaySize == DisplaySize.FULLSCREEN && gifFile != null) {
            widgetBuilderMeta.sdkInstance.logger.log {
                "$tag onDisplaySizeChangeEnd(): reloading gif "
            }

            shouldReloadGif = false
            loadGifOnMainThread(
                widgetBuilderMeta.sdkInstance,
                widgetBuilderMeta.context,
                imageView,
                gifFile,
                style.border,
                widgetBuilderMeta.densityScale
            )
        }
    }
}

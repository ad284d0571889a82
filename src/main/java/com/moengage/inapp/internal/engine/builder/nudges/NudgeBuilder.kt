/*
 * Sizes and places the outer container of a nudge in-app. setPrimaryContainerDimensions picks
 * width and height from the display size and gets the margin from transformMarginForInAppPosition.
 * It then sets gravity from the payload position and writes the result into the container's layout
 * params. Status bar and navigation bar heights from viewCreationMeta are added to the margins.
 * Only TOP and the three BOTTOM positions are supported; any other position throws
 * CouldNotCreateViewException, which both public methods pass on.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.model.enums.InAppPosition

/**
 * ViewBuilder for all the Nudge campaigns.
 */
internal open class NudgeBuilder(val widgetBuilderMeta: WidgetBuilderMeta) {
    private val tag = "InApp_8.7.1_NudgeBuilder"

    @Throws(CouldNotCreateViewException::class)
    fun setPrimaryContainerDimensions(
        containerLayout: RelativeLayout,
        containerStyle: ContainerStyle,
        campaignDimensions: ViewDimension
    ) {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag setPrimaryContainerDimensions() : will set primary container dimensions for nudges."
        }
        // For FULLSCREEN the passed campaignDimensions object is overwritten with the full-screen
        // size, so the caller sees the new width and height, while the params still use
        // MATCH_PARENT for height. Other sizes keep the given width and wrap their content height.
        val layoutParams = if (containerStyle.displaySize == DisplaySize.FULLSCREEN) {
            val fullScreenViewDimension = getFullScreenViewDimension(widgetBuilderMeta.viewCreationMeta, containerStyle)
            widgetBuilderMeta.sdkInstance.logger.log {
                "$tag setPrimaryContainerDimensions() : fullScreen dimension: $fullScreenViewDimension"
            }
            campaignDimensions.width = fullScreenViewDimension.width
            campaignDimensions.height = fullScreenViewDimension.height
            FrameLayout.LayoutParams(campaignDimensions.width, FrameLayout.LayoutParams.MATCH_PARENT)
        } else {
            FrameLayout.LayoutParams(campaignDimensions.width, FrameLayout.LayoutParams.WRAP_CONTENT)
        }

        val margin = transformMarginForInAppPosition(
            containerStyle.margin,
            widgetBuilderMeta.payload.position
        )

        // Must run before the when below, because the FULLSCREEN branch ORs TOP into the gravity
        // this call sets.
        setLayoutGravity(widgetBuilderMeta.sdkInstance, layoutParams, widgetBuilderMeta.payload.position)

        when (containerStyle.displaySize) {
            DisplaySize.FULLSCREEN -> {
                layoutParams.gravity = layoutParams.gravity or Gravity.TOP
                layoutParams.setMargins(
                    margin.left,
                    margin.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    margin.right,
                    margin.bottom
                )
            }
            // Adds statusBarHeight to the top margin as the FULLSCREEN branch does, but keeps the
            // gravity set from the position.
            DisplaySize.MINIMISED -> {
                layoutParams.setMargins(
                    margin.left,
                    margin.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                    margin.right,
                    margin.bottom
                )
            }
            else -> {
                // Any other display size uses the position-adjusted margin as it is.
                layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom)
            }
        }

        containerLayout.layoutParams = layoutParams
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag setPrimaryContainerDimensions() : "
        }
    }

    /**
     * Transforms the given margin according to the provided in-app position. Some positions
     * have status bar height or navigation bar height adjusted.
     */
    @Throws(CouldNotCreateViewException::class)
    fun transformMarginForInAppPosition(margin: Margin, position: InAppPosition): Spacing {
        // Turns the style margin into Spacing using the device dimensions, before any bar height
        // is added.
        val spacing = transformMargin(widgetBuilderMeta.viewCreationMeta.deviceDimensions, margin)
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag transformMarginForInAppPosition() : Position: $position"
        }

        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag transformMarginForInAppPosition() : widgetBuilderMeta.viewCreationMeta: $widgetBuilderMeta.viewCreationMeta"
        }

        // Example: a TOP nudge with top spacing 10 and a status bar of 24 gets a top of 34, and a
        // BOTTOM_LEFT nudge with bottom spacing 10 and a navigation bar of 48 gets a bottom of 58.
        // Left and right pass through unchanged.
        return when (position) {
            InAppPosition.TOP -> Spacing(
                spacing.left,
                spacing.right,
                spacing.top + widgetBuilderMeta.viewCreationMeta.statusBarHeight,
                spacing.bottom
            )

            InAppPosition.BOTTOM, InAppPosition.BOTTOM_LEFT, InAppPosition.BOTTOM_RIGHT -> Spacing(
                spacing.left,
                spacing.right,
                spacing.top,
                spacing.bottom + widgetBuilderMeta.viewCreationMeta.navigationBarHeight
            )

            else -> throw CouldNotCreateViewException("Unsupported InApp position: $position")
        }
    }
}

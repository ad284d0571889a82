/*
 * Converts percentage-based in-app style values into pixel sizes measured against a reference
 * ViewDimension. Every conversion goes through transformViewDimension: horizontal values scale the
 * reference width and vertical values scale the reference height. getFullScreenViewDimension
 * resolves margins against the device size, then subtracts them and the status bar height.
 * getStyleDimensionsToExclude adds the scaled border thickness on both sides to a given size. The
 * functions share no state, and each call returns a new ViewDimension or Spacing.
 */
package com.moengage.inapp.internal.engine.utils

import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.InAppStyle

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun getFullScreenViewDimension(
    viewCreationMeta: ViewCreationMeta,
    primaryContainerStyle: InAppStyle
): ViewDimension {
    // Margins are resolved against the full device size, so a 5% left margin on a 1080px-wide
    // device becomes 54px.
    val margin = transformMargin(viewCreationMeta.deviceDimensions, primaryContainerStyle.margin)

    val viewWidth: Int =
        viewCreationMeta.deviceDimensions.width - margin.left - margin.right
    // The status bar height is removed as well: with a height of 2400, zero margins and a 60px
    // status bar, the result is 2340.
    val viewHeight: Int = viewCreationMeta.deviceDimensions.height -
        margin.top - margin.bottom - viewCreationMeta.statusBarHeight

    return ViewDimension(viewWidth, viewHeight)
}

/**
 * calculate the container dimensions for the container where the border will be drawn.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun getStyleDimensionsToExclude(
    container: InAppContainer,
    containerToExclude: ViewDimension,
    scale: Float
): ViewDimension {
    // The cast throws ClassCastException when the container's style is not a ContainerStyle.
    val containerStyle = container.style as ContainerStyle

    // The border is counted only when both a background and a border are set; its width is scaled
    // and truncated, so 1.5 at scale 2.75 gives 4.125 and then 4.
    val borderToExclude =
        if (containerStyle.background != null && containerStyle.border != null) {
            (containerStyle.border.width * scale).toInt()
        } else {
            0
        }


    // The border sits on both sides, so a 4px border adds 8 on each axis; added to a 10x20 size,
    // this gives 18x28.
    val contentToExclude = ViewDimension(borderToExclude * 2, borderToExclude * 2)

    contentToExclude.width += containerToExclude.width
    contentToExclude.height += containerToExclude.height
    return contentToExclude
}

/**
 * transform padding of type percentage to its pixel value
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun transformPadding(padding: Padding, viewDimension: ViewDimension): Spacing {
    // A zero percentage short-circuits to 0 pixels; for example, 10% of a 720px width gives 72.
    val paddingLeft = if (padding.left == 0.0) 0 else
        transformViewDimension(padding.left, viewDimension.width)
    val paddingRight = if (padding.right == 0.0) 0 else
        transformViewDimension(padding.right, viewDimension.width)
    val paddingTop = if (padding.top == 0.0) 0 else
        transformViewDimension(padding.top, viewDimension.height)
    val paddingBottom = if (padding.bottom == 0.0) 0 else
        transformViewDimension(padding.bottom, viewDimension.height)
    // The Spacing order is left, right, top, bottom, and transformMargin uses the same order.
    return Spacing(paddingLeft, paddingRight, paddingTop, paddingBottom)
}

/**
 * Follows the same rules as transformPadding, but takes the reference dimension as the first
 * argument.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun transformMargin(
    viewDimension: ViewDimension,
    margin: Margin
): Spacing {
    val marginLeft = if (margin.left == 0.0) 0 else
        transformViewDimension(margin.left, viewDimension.width)
    val marginRight = if (margin.right == 0.0) 0 else
        transformViewDimension(margin.right, viewDimension.width)
    val marginTop = if (margin.top == 0.0) 0 else
        transformViewDimension(margin.top, viewDimension.height)
    val marginBottom = if (margin.bottom == 0.0) 0 else
        transformViewDimension(margin.bottom, viewDimension.height)
    return Spacing(marginLeft, marginRight, marginTop, marginBottom)
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun getViewDimensionsFromPercentage(
    viewDimension: ViewDimension,
    style: InAppStyle
): ViewDimension {

    val transformWidth = transformViewDimension(style.width, viewDimension.width)
    // a height of -2 in the style stands for wrap content
    val transformHeight = if (style.height == -2.0) {
        // The WRAP_CONTENT constant is passed through unchanged instead of being scaled as a
        // percentage.
        ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
        transformViewDimension(style.height, viewDimension.height)
    }
    return ViewDimension(transformWidth, transformHeight)
}

fun transformViewDimension(percent: Double, length: Int): Int {
    // The value is computed in Double and then truncated toward zero, so 33.3% of 1000 gives 333
    // and 12.5% of 7 gives 0.
    return (length * percent / 100).toInt()
}

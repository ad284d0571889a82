package com.moengage.inapp.internal.model

/**
 * Margin and padding of a view, in percent of the screen (width for left/right, height for
 * top/bottom).
 */
data class Margin(val left: Double, val right: Double, val top: Double, val bottom: Double)

/**
 * In the same units as Margin: percent of screen width for left and right, and of height for top
 * and bottom.
 */
data class Padding(val left: Double, val right: Double, val top: Double, val bottom: Double)

/**
 * A margin or padding in pixels.
 */
data class Spacing(val left: Int, val right: Int, val top: Int, val bottom: Int)

/**
 * [width] and [radius] in dp, [color] as ARGB.
 */
data class Border(val width: Double, val radius: Double, val color: Int)

/**
 * [color] as ARGB; [content] the url of a background image.
 */
data class Background(val color: Int?, val content: String?)

data class MediaMeta(val dimension: com.moengage.core.internal.model.ViewDimension, val hasAudio: Boolean)

/*
 * Style models for in-app views. The base holds a size in percent and a margin. Containers extend
 * it with a display size, background and border, and images with a border. Each subclass's
 * toString embeds the base's output.
 */
package com.moengage.inapp.internal.model.style

import com.moengage.inapp.internal.model.Background
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.enums.DisplaySize

/**
 * [width] and [height] in percent of the parent; a height of -2.0 wraps the content.
 */
open class InAppStyle(val width: Double, val height: Double, val margin: Margin) {
    override fun toString(): String = "InAppStyle(width=$width, height=$height, margin=$margin)"
}

class ContainerStyle(
    width: Double,
    height: Double,
    margin: Margin,
    val displaySize: DisplaySize?,
    val background: Background?,
    val border: Border?
) : InAppStyle(width, height, margin) {
    override fun toString(): String =
        "ContainerStyle(${super.toString()}, displaySize=$displaySize, background=$background, border=$border)"
}

class ImageStyle(width: Double, height: Double, margin: Margin, val border: Border?) :
    InAppStyle(width, height, margin) {
    override fun toString(): String = "ImageStyle(${super.toString()}, border=$border)"
}

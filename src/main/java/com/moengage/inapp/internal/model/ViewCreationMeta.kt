package com.moengage.inapp.internal.model

import com.moengage.core.internal.model.ViewDimension

/**
 * The screen a view is built for, in pixels.
 */
data class ViewCreationMeta(
    val deviceDimensions: ViewDimension,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)

package com.moengage.core.internal.model

/**
 * A size in pixels; the builders change it in place.
 */
data class ViewDimension(var width: Int, var height: Int)

/*
 * Layout helpers for nudge views. One maps a nudge position to the gravity of its FrameLayout
 * params. The other renders a drawable resource into a bitmap, returning null instead of throwing
 * on failure.
 */
package com.moengage.inapp.internal.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Sets (not adds to) the gravity for [position], so it also undoes an earlier TOP.
 */
internal fun setLayoutGravity(sdkInstance: SdkInstance, layoutParams: FrameLayout.LayoutParams, position: InAppPosition) {
    layoutParams.gravity = when (position) {
        InAppPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        InAppPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        InAppPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        // ANY has no placement of its own, so it keeps whatever gravity the params already had.
        InAppPosition.ANY -> layoutParams.gravity
    }
    sdkInstance.logger.log { "InApp_EngineUtils setLayoutGravity() : $position -> ${layoutParams.gravity}" }
}

/**
 * Draws the drawable [resId] into a bitmap of its own size; null when it can't.
 */
internal fun generateBitmapFromRes(sdkInstance: SdkInstance, context: Context, resId: Int): Bitmap? {
    return try {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds are set to the whole canvas so that the drawable fills the bitmap when drawn.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        bitmap
    } catch (t: Throwable) {
        // Any failure, such as an unknown resId, is logged and turns into a null result.
        sdkInstance.logger.log(LogLevel.ERROR, t) { "InApp_EngineUtils generateBitmapFromRes() : $resId" }
        null
    }
}

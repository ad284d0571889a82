/*
 * A Glide bitmap transformation that draws the image through a rounded-rectangle shader and then
 * strokes a border inside its edges. The result has the input bitmap's size, whatever size Glide
 * asks for. Its cache key, equals and hashCode all depend on the border and density, so Glide
 * treats transformations with the same values as one and never mixes results of different ones.
 */
package com.moengage.inapp.internal.engine.builder

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.moengage.inapp.internal.model.Border
import java.security.MessageDigest

/**
 * Rounds the image's corners by the border radius and strokes the border, both in dp times
 * [densityScale]; without a border the image is left as it is.
 */
class BorderTransformation(private val border: Border?, private val densityScale: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (border == null) return toTransform
        // Taken from Glide's pool at the input's own size. outWidth and outHeight are not used.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val radius = (border.radius * densityScale).toFloat()
        val strokeWidth = (border.width * densityScale).toFloat()
        val rect = RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat())
        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CLAMP shaders paint the bitmap one-to-one, so drawing the rounded rect clips the
            // image to rounded corners.
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(rect, radius, radius, imagePaint)
        // A zero-width border only rounds the corners.
        if (strokeWidth > 0) {
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = border.color
                this.strokeWidth = strokeWidth
            }
            // A stroke is centred on its path, so insetting by half the width keeps the whole
            // stroke inside the bitmap. A 4 px stroke moves each edge in by 2 px.
            rect.inset(strokeWidth / 2, strokeWidth / 2)
            canvas.drawRoundRect(rect, radius, radius, borderPaint)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The ID, border and density make up the disk cache key. A changed border or density
        // yields a different key.
        messageDigest.update("$ID$border$densityScale".toByteArray(Key.CHARSET))
    }

    /**
     * Must agree with the cache key, so it compares the same two values.
     */
    override fun equals(other: Any?): Boolean =
        other is BorderTransformation && other.border == border && other.densityScale == densityScale

    override fun hashCode(): Int = ID.hashCode() * 31 + (border?.hashCode() ?: 0) * 17 + densityScale.hashCode()

    private companion object {
        const val ID = "com.moengage.inapp.internal.engine.builder.BorderTransformation"
    }
}

/*
 * Builds the view of a native nudge for an activity. Only the primary container's first widget is
 * used. The container gets its percent-based size from the builder chosen by widget type, an image
 * or GIF is loaded into an ImageView sized to the container, and a background and border are
 * applied. Each missing piece, including an empty container, a missing media file, no Glide, or a
 * nudge taller than the screen, throws CouldNotCreateViewException, which InAppController.show
 * catches.
 */
package com.moengage.inapp.internal.engine

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.builder.nudges.ImageNudgeBuilder
import com.moengage.inapp.internal.engine.builder.nudges.ResizeableNudgeBuilder
import com.moengage.inapp.internal.engine.builder.nudges.VideoNudgeBuilder
import com.moengage.inapp.internal.engine.utils.getPrimaryContainerStyle
import com.moengage.inapp.internal.engine.utils.getStyleDimensionsToExclude
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.getContainerIdFromCampaignPayload
import com.moengage.inapp.internal.getViewCreationMeta
import com.moengage.inapp.internal.hasRequiredGlideClasses
import com.moengage.inapp.internal.isInAppExceedingScreen
import com.moengage.inapp.internal.loadImage
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.internal.model.style.ImageStyle
import com.moengage.inapp.internal.repository.InAppFileManager

/**
 * Builds a nudge's view from its payload: the primary container (a RelativeLayout sized and
 * placed for the campaign's position) holding the first widget's image, GIF or video view.
 */
internal class ViewEngine(
    private val activity: Activity,
    private val sdkInstance: SdkInstance,
    private val payload: NativeCampaignPayload
) {
    private val tag = "InApp_ViewEngine"

    /**
     * Pixels per dp, used to turn border widths and radii into pixels.
     */
    private val densityScale = activity.resources.displayMetrics.density

    /**
     * Call on the main thread.
     */
    @Throws(CouldNotCreateViewException::class)
    fun createInApp(): View {
        val meta = WidgetBuilderMeta(activity, sdkInstance, payload, densityScale, getViewCreationMeta(activity))
        val container = payload.primaryContainer
        val containerStyle = getPrimaryContainerStyle(payload)
        // Extra widgets in the container are ignored.
        val widget = container.widgets.firstOrNull()
            ?: throw CouldNotCreateViewException("No widget in the primary container")
        val primaryContainer = RelativeLayout(activity)
        primaryContainer.id = getContainerIdFromCampaignPayload(payload)
        // The container's pixel size is its style percentages applied to the device dimensions.
        val dimension = getViewDimensionsFromPercentage(meta.viewCreationMeta.deviceDimensions, containerStyle)
        // Computed against a zero base dimension, so only the container's own fixed insets count.
        val toExclude = getStyleDimensionsToExclude(container, ViewDimension(0, 0), densityScale)

        val imageView = ImageView(activity)
        // The when covers every ViewType. A video builds its own view, while an image or GIF goes
        // into imageView, with the GIF's file fetched first so a missing file fails before any
        // layout work.
        val builder: ResizeableNudgeBuilder = when (widget.viewType) {
            ViewType.VIDEO -> VideoNudgeBuilder(meta, widget)
            ViewType.IMAGE, ViewType.GIF -> ImageNudgeBuilder(
                meta, imageView, if (widget.viewType == ViewType.GIF) mediaFile(widget) else null,
                widget.component.style as ImageStyle
            )
        }
        // Container dimensions are set before the image is loaded, and the image width comes from
        // the same dimension.
        builder.setPrimaryContainerDimensions(primaryContainer, containerStyle, dimension)
        if (widget.viewType != ViewType.VIDEO) loadImageView(imageView, widget, dimension, toExclude)
        styleContainer(primaryContainer, containerStyle)

        // The builder's view is wrapped in a vertical LinearLayout that fills the container width
        // and wraps its height.
        val view = builder.createView(Orientation.VERTICAL, primaryContainer, toExclude)
        val holder = LinearLayout(activity)
        holder.orientation = LinearLayout.VERTICAL
        holder.addView(view)
        primaryContainer.addView(
            holder,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        // Checked only after the content is added, because the height depends on it.
        if (isInAppExceedingScreen(activity, primaryContainer)) {
            throw CouldNotCreateViewException("The nudge is higher than the screen")
        }
        sdkInstance.logger.log { "$tag createInApp() : built ${payload.campaignId} ${widget.viewType}" }
        return primaryContainer
    }

    /**
     * The image takes its style's share of the container width, less the border, and keeps the
     * picture's aspect ratio.
     */
    private fun loadImageView(imageView: ImageView, widget: InAppWidget, container: ViewDimension, toExclude: ViewDimension) {
        if (!hasRequiredGlideClasses()) throw CouldNotCreateViewException("Glide is not on the class path")
        val style = widget.component.style as ImageStyle
        val isGif = widget.viewType == ViewType.GIF
        // A GIF is a file from mediaFile. Any other image is a bitmap fetched by url, and a
        // missing one throws.
        val source: Any = if (isGif) mediaFile(widget) else
            InAppFileManager(activity, sdkInstance).getImageFromUrl(widget.component.content ?: "", payload.campaignId)
                ?: throw CouldNotCreateViewException("Image not found: ${widget.component.content}")
        val options = BitmapFactory.Options()
        if (source is java.io.File) {
            // Reads only the file's width and height without decoding its pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(source.absolutePath, options)
        } else {
            (source as android.graphics.Bitmap).let { options.outWidth = it.width; options.outHeight = it.height }
        }
        // A file that cannot be decoded leaves the sizes at zero or below. Rejecting that here
        // also keeps the division below from dividing by zero.
        if (options.outWidth <= 0 || options.outHeight <= 0) throw CouldNotCreateViewException("Image has no size")
        // The width is the style's percentage of the container width less the excluded border
        // width.
        val width = transformViewDimension(style.width, container.width - toExclude.width)
        // The height follows the picture's ratio, with the multiplication done before the integer
        // division. For an 800×400 picture and a width of 600, 400 * 600 / 800 gives 300.
        imageView.layoutParams = FrameLayout.LayoutParams(width, options.outHeight * width / options.outWidth)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        loadImage(activity, sdkInstance, imageView, source, style.border, densityScale, isGif)
    }

    private fun mediaFile(widget: InAppWidget) =
        InAppFileManager(activity, sdkInstance).getGifFromUrl(widget.component.content ?: "", payload.campaignId)
            ?: throw CouldNotCreateViewException("GIF not found: ${widget.component.content}")

    private fun styleContainer(primaryContainer: RelativeLayout, style: ContainerStyle) {
        // With neither a background nor a border, the container keeps its default background.
        if (style.background == null && style.border == null) return
        primaryContainer.background = GradientDrawable().apply {
            style.background?.color?.let { setColor(it) }
            style.border?.let {
                // Dp are converted to pixels and truncated: a 2dp border at density 2.75 gives
                // 5.5, which becomes 5 px.
                setStroke((it.width * densityScale).toInt(), it.color)
                cornerRadius = (it.radius * densityScale).toFloat()
            }
        }
    }
}

package com.moengage.inapp.internal.model

import android.content.Context
import androidx.annotation.RestrictTo
import com.moengage.core.internal.model.SdkInstance

/**
 * For internal use only.
 *
 * @param context Android Context
 * @param sdkInstance [SdkInstance] of the SDK
 * @param payload  [NativeCampaignPayload] fetched for the campaign
 * @param densityScale Current device's decimal density scale factor. Use the density to
 * convert dp units to pixels. See [DisplayMetrics.density].
 * @param viewCreationMeta view meta dimension and window information
 *
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class WidgetBuilderMeta(
    internal val context: Context,
    internal val sdkInstance: SdkInstance,
    internal val payload: NativeCampaignPayload,
    internal val densityScale: Float,
    internal val viewCreationMeta: ViewCreationMeta
) {
    /**
     * The string includes the full payload and SDK instance, so it can be long.
     */
    override fun toString(): String {
        return "WidgetBuilderMeta(context=$context, sdkInstance=$sdkInstance, payload=$payload, " +
            "densityScale=$densityScale, viewCreationMeta=$viewCreationMeta)"
    }

    /**
     * Context and SDK instance are part of equality, so the same payload shown with a different
     * context is a different meta.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WidgetBuilderMeta) return false

        if (context != other.context) return false
        if (sdkInstance != other.sdkInstance) return false
        if (payload != other.payload) return false
        // The float is compared with compareTo instead of ==, which treats NaN as equal to itself
        // and separates 0.0 from -0.0, matching Float.hashCode.
        if (densityScale.compareTo(other.densityScale) != 0) return false
        if (viewCreationMeta != other.viewCreationMeta) return false

        return true
    }

    /**
     * Hashes the same five fields that equals compares, in the same order.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + sdkInstance.hashCode()
        result = 31 * result + payload.hashCode()
        result = 31 * result + densityScale.hashCode()
        result = 31 * result + viewCreationMeta.hashCode()
        return result
    }
}

/*
 * Reads the style of a campaign's primary container and throws an exception when the container is
 * absent.
 */
package com.moengage.inapp.internal.engine.utils

import androidx.annotation.RestrictTo
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.style.ContainerStyle

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Throws(IllegalStateException::class)
fun getPrimaryContainerStyle(payload: NativeCampaignPayload): ContainerStyle {
    // Throws IllegalStateException with this message when primaryContainer is null.
    checkNotNull(payload.primaryContainer) { "no primary container found" }
    // Throws ClassCastException when the style is not a ContainerStyle.
    return payload.primaryContainer.style as ContainerStyle
}

/*
 * Treats a traffic source as empty when it is null or every field, extras included, holds no
 * value.
 */
package com.moengage.core.internal.model.analytics

internal fun TrafficSource?.isEmpty(): Boolean {
    return this == null ||
            (source.isNullOrEmpty()
                    && medium.isNullOrEmpty()
                    && campaignName.isNullOrEmpty()
                    && campaignId.isNullOrEmpty()
                    && content.isNullOrEmpty()
                    && term.isNullOrEmpty()
                    && extras.isEmpty())
}

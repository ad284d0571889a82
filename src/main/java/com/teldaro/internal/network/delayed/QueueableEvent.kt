/*
 * Analytics event stored together with its request metadata, so it can be sent later.
 */
package com.teldaro.internal.network.delayed

import com.squareup.moshi.JsonClass
import com.teldaro.internal.network.requests.Event

@JsonClass(generateAdapter = true)
internal data class QueueableEvent(val event: Event, val requestMetadata: RequestMetadata) : QueueableItem()

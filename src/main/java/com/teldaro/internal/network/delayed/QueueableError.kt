/*
 * Error report stored together with its request metadata, so it can be sent later.
 */
package com.teldaro.internal.network.delayed

import com.squareup.moshi.JsonClass
import com.teldaro.internal.network.requests.RecordError

@JsonClass(generateAdapter = true)
internal data class QueueableError(val recordError: RecordError, val requestMetadata: RequestMetadata) : QueueableItem()

/*
 * Holds an inbox message's media: its MediaType and its URL.
 */
package com.moengage.inbox.core.model

import com.moengage.inbox.core.model.enums.MediaType

data class MediaContent(val mediaType: MediaType, val url: String)

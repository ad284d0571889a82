/*
 * Kinds of media an inbox message can carry: image, GIF, video.
 */
package com.moengage.inbox.core.model.enums

enum class MediaType { IMAGE, GIF, VIDEO }

/*
 * Holds an inbox message's title, body message and summary text.
 */
package com.moengage.inbox.core.model

data class TextContent(val title: String, val message: String, val summary: String)

package com.moengage.inbox.core.model

import com.moengage.inbox.core.model.actions.Action
import org.json.JSONObject

/**
 * One message of the user's inbox.
 */
data class InboxMessage(
    val id: Long,
    val campaignId: String,
    val textContent: TextContent,
    val action: List<Action>,
    val isClicked: Boolean,
    val tag: String,
    val receivedTime: String,
    val expiry: String,
    val mediaContent: MediaContent?,
    val payload: JSONObject
)

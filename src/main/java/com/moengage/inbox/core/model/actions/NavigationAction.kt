package com.moengage.inbox.core.model.actions

import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.NavigationType

/**
 * Opens a deep link, a rich landing page or a screen of the app, with [kvPair] as extras.
 */
class NavigationAction(
    actionType: ActionType,
    val navigationType: NavigationType,
    val value: String,
    val kvPair: Map<String, Any>
) : Action(actionType) {

    /**
     * Written out by hand because this is not a data class; kvPair shows as the map's own text.
     */
    override fun toString(): String =
        "NavigationAction(actionType=$actionType, navigationType=$navigationType, value='$value', kvPair=$kvPair)"
}

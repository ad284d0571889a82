package com.moengage.core.internal.notifier.action

import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.notifier.BaseData

enum class Action { EVENT_TRACKED, USER_ATTRIBUTE_TRACKED }

/**
 * [data] holds the tracked [com.moengage.core.internal.model.Event] under "event" or the
 * [com.moengage.core.internal.model.Attribute] under "attribute".
 */
class ActionData(val action: Action, shouldHandleAsync: Boolean, data: Data) :
    BaseData(shouldHandleAsync, data) {

    /**
     * ActionNotifier prints this when an observer throws. Every action it sends has
     * shouldHandleAsync false.
     */
    override fun toString(): String = "ActionData(action=$action, data=$data)"
}

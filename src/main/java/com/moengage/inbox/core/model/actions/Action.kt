/*
 * Base inbox action holding its ActionType; open so NavigationAction extends it.
 */
package com.moengage.inbox.core.model.actions

import com.moengage.inbox.core.model.enums.ActionType

open class Action(val actionType: ActionType)

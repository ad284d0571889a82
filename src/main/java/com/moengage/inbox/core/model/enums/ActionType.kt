/*
 * Kinds of inbox message action; NAVIGATION is the only one.
 */
package com.moengage.inbox.core.model.enums

enum class ActionType { NAVIGATION }

/*
 * Lists two visit kinds, NEW and RETURNING, in that ordinal order.
 */
package com.moengage.core.internal.model

enum class VisitType { NEW, RETURNING }

/*
 * Base payload holding data and a flag on whether to handle it asynchronously.
 */
package com.moengage.core.internal.notifier

import com.moengage.core.internal.collection.Data

open class BaseData(

    val shouldHandleAsync: Boolean,

    val data: Data
)

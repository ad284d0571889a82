/*
 * Wraps an app id; accountMetaForInstance fills it from the instance id.
 */
package com.moengage.core.internal.model

data class AccountMeta(val appId: String)

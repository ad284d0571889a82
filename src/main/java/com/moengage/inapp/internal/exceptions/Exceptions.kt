/*
 * Failures to build an in-app view; video misses are a subtype.
 */
package com.moengage.inapp.internal.exceptions

open class CouldNotCreateViewException(message: String) : Exception(message)

class VideoNotFoundException(message: String) : CouldNotCreateViewException(message)

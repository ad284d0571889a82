/*
 * Declares a class with no fields or members.
 */
package com.moengage.core.internal.model

class AppMeta

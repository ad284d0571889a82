/*
 * Declares a class with no fields, members or behaviour.
 */
package com.moengage.core.internal.model

class ModuleInfo

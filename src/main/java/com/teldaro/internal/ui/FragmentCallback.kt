/*
 * Lets a screen signal that its fragment has finished.
 */
package com.teldaro.internal.ui

interface FragmentCallback {
    fun didFinish()
}

package com.moengage.inapp.model.enums

/**
 * Where a nudge sits on the screen; ANY asks for whichever position has a nudge.
 */
enum class InAppPosition { TOP, BOTTOM, BOTTOM_LEFT, BOTTOM_RIGHT, ANY }

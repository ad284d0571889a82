package com.moengage.inapp.internal.model.enums

/**
 * A resizeable nudge is either of these two sizes.
 */
enum class DisplaySize { FULLSCREEN, MINIMISED }

enum class Orientation { VERTICAL, HORIZONTAL }

enum class InAppType { NATIVE, SELF_HANDLED }

enum class ScreenOrientation { PORTRAIT, LANDSCAPE }

/**
 * ViewEngine's when over ViewType has no else branch, so a new value must be handled there.
 */
enum class ViewType { IMAGE, GIF, VIDEO }

/**
 * The outcome of the display rules for a campaign.
 */
enum class EvaluationStatusCode { SUCCESS, INVALID_SCREEN, INVALID_CONTEXT, INVALID_ORIENTATION, GLOBAL_DELAY }

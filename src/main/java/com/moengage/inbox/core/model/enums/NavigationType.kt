/*
 * Targets a NavigationAction's value can name: deep link, rich landing page, app screen.
 */
package com.moengage.inbox.core.model.enums

enum class NavigationType { DEEP_LINK, RICH_LANDING, SCREEN_NAME }

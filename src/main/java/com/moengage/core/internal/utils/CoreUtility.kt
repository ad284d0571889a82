package com.moengage.core.internal.utils

class CoreUtility {

    /**
     * True when every named class can be loaded.
     */
    fun verifyClassOnPath(classNames: Array<String>): Boolean {
        return try {
            // Stops at the first missing class. Class.forName also runs the static initialisers of
            // each class it finds.
            classNames.forEach { Class.forName(it) }
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}

/*
 * Reads the first-app-open flag from the common preference file, true when nothing has stored it
 * yet.
 */
package com.moengage.core.internal.storage

import android.content.Context

/**
 * State shared by all SDK instances.
 */
class CommonStorageHelper {

    fun getIsFirstAppOpen(context: Context): Boolean =
        context.getSharedPreferences(StorageProvider.COMMON_PREFERENCES, Context.MODE_PRIVATE)
            .getBoolean(StorageProvider.KEY_IS_FIRST_APP_OPEN, true)
}

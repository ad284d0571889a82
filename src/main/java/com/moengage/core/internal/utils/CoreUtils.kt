package com.moengage.core.internal.utils

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.StorageProvider

/**
 * Both flags live in the instance's own file, and a missing key reads as enabled and not
 * registered.
 */
object CoreUtils {

    /**
     * On until the app turns the SDK off (updateSdkState).
     */
    fun isSdkEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        StorageProvider.getPreferences(context, sdkInstance).getBoolean(StorageProvider.KEY_SDK_ENABLED, true)

    /**
     * True once the marketing server has registered this device for the instance.
     */
    fun isUserRegistered(context: Context, sdkInstance: SdkInstance): Boolean =
        StorageProvider.getPreferences(context, sdkInstance).getBoolean(StorageProvider.KEY_USER_REGISTERED, false)
}

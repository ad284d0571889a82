/*
 * Names the SDK's preference files and keys: one common file shared by every instance and one
 * private file per instance, named "moe_" plus the instance id, so id "abc" reads "moe_abc".
 */
package com.moengage.core.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.moengage.core.internal.model.SdkInstance

object StorageProvider {

    const val COMMON_PREFERENCES = "moe_common"
    const val KEY_IS_FIRST_APP_OPEN = "is_first_app_open"

    const val KEY_SDK_ENABLED = "sdk_enabled"
    const val KEY_USER_REGISTERED = "user_registered"
    const val KEY_DATA_TRACKING_OPTED_OUT = "data_tracking_opted_out"
    const val KEY_DEVICE_ID_TRACKING_ENABLED = "device_id_tracking_enabled"
    const val KEY_UNIQUE_ID = "unique_id"

    /**
     * One helper is made with the object and returned on each call.
     */
    private val commonStorageHelper = CommonStorageHelper()

    fun getCommonStorageHelper(): CommonStorageHelper = commonStorageHelper

    /**
     * The stored state of one SDK instance.
     */
    fun getPreferences(context: Context, sdkInstance: SdkInstance): SharedPreferences =
        context.getSharedPreferences("moe_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)
}

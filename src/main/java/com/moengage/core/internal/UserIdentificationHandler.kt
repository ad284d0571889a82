/*
 * Runs post-identification work for one SDK instance as a job: handleUserIdentified submits the
 * job to the instance's task handler, and the job checks that the SDK is enabled and the user is
 * registered before notifying the card module. Exceptions during submission and inside the job are
 * both caught and logged, so neither reaches the caller.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils

class UserIdentificationHandler(val sdkInstance: SdkInstance) {
    private val tag = "Core_UserIdentificationHandler"
    /**
     * Submits job to perform post user identification actions
     */
    fun handleUserIdentified(context: Context) {
        try {
            sdkInstance.taskHandler.submit(
                Job("TAG_USER_IDENTIFIED", false) {
                    onUserIdentified(context)
                }
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                1,
                e
            ) { "$tag handleUserIdentified() : " }
        }
    }

    private fun onUserIdentified(context: Context) {
        try {
            // Both checks must pass; if either fails, the job only logs and returns without
            // notifying cards.
            if (!CoreUtils.isSdkEnabled(context, sdkInstance) ||
                !CoreUtils.isUserRegistered(context, sdkInstance)
            ) {
                sdkInstance.logger.log {
                    "$tag deleteUser(): SDK is disabled / User Not Registered"
                }
                return
            }
            CardManager.onUserIdentified(context, sdkInstance)
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) {
                "$tag onUserIdentified() : "
            }
        }
    }
}

package com.moengage.inapp

import android.app.Activity
import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.listeners.SelfHandledAvailableListener
import com.moengage.inapp.listeners.SelfHandledCampaignsAvailableListener
import com.moengage.inapp.model.enums.InAppPosition

/**
 * The in-app module's front door.
 */
object MoEInAppHelper {

    /**
     * Campaigns with contexts show only while one of their contexts is set; an empty set resets.
     */
    fun setInAppContext(sdkInstance: SdkInstance, contexts: Set<String>) {
        // Evaluator compares this set against each campaign's contexts.
        InAppInstanceProvider.getCacheForInstance(sdkInstance).setInAppContext(contexts)
    }

    fun showNudge(activity: Activity, sdkInstance: SdkInstance, position: InAppPosition = InAppPosition.ANY) {
        // Registered first, so the controller's rules see this activity as the current one.
        InAppModuleManager.registerActivity(activity)
        InAppInstanceProvider.getControllerForInstance(sdkInstance).showNudge(activity, position)
    }

    /**
     * The screen rules read the current activity: an [Activity] given as [context] becomes it.
     */
    fun getSelfHandledInApps(context: Context, sdkInstance: SdkInstance, listener: SelfHandledCampaignsAvailableListener) {
        // A context that is not an Activity leaves the registered activity unchanged.
        if (context is Activity) InAppModuleManager.registerActivity(context)
        InAppInstanceProvider.getControllerForInstance(sdkInstance).getSelfHandledInApps(context, listener)
    }

    fun getSelfHandledInApp(context: Context, sdkInstance: SdkInstance, listener: SelfHandledAvailableListener) {
        if (context is Activity) InAppModuleManager.registerActivity(context)
        InAppInstanceProvider.getControllerForInstance(sdkInstance).getSelfHandledInApp(context, listener)
    }

    /**
     * Pop-up (non-nudge) in-apps and their re-layout on rotation need the pop-up engine, which is
     * not in this build; the calls are logged.
     */
    fun showInApp(sdkInstance: SdkInstance) {
        // Logged at DEBUG under the instance's tag; nothing is shown.
        sdkInstance.logger.log { "InApp_MoEInAppHelper showInApp() : pop-up in-apps are not in this build" }
    }

    fun onOrientationChanged() {
        // No instance is given here, so the line goes under the shared tag.
        Logger.print { "InApp_MoEInAppHelper onOrientationChanged() : pop-up in-apps are not in this build" }
    }
}

package com.lantezo.wrapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * The React Native view manager of [MakeupCamView]: JS creates the view by the name "MakeupCamView"
 * and hears its load status (1 loading, 2 ready, 0 failed) through `onLoadStatusChange`.
 */
internal class MakeupCamManager : SimpleViewManager<MakeupCamView>() {
    override fun getName(): String = NAME

    /**
     * The view is built with a ThemedReactContext, which the load-status cast below depends on.
     */
    public override fun createViewInstance(reactContext: ThemedReactContext): MakeupCamView = MakeupCamView(reactContext)

    /**
     * This is a direct event, so only the view that fired it hears it, on the prop of the same
     * name.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
            MapBuilder.of(EVENT_LOAD_STATUS_CHANGE, MapBuilder.of("registrationName", EVENT_LOAD_STATUS_CHANGE))

    companion object {
        const val NAME = "MakeupCamView"
        const val EVENT_LOAD_STATUS_CHANGE = "onLoadStatusChange"

        /** Sends the view's load status to JS; without a running React instance there is no one to tell. */
        @JvmStatic
        fun sendOnLoadStatusChangeEvent(view: MakeupCamView, loadStatus: Int) {
            // The cast holds because createViewInstance always passes a ThemedReactContext.
            val reactContext = view.context as ReactContext
            if (!reactContext.hasActiveReactInstance()) {
                return
            }
            val event = Arguments.createMap()
            event.putInt("loadStatus", loadStatus)
            // view.id ties the event to the JS component that owns this view.
            reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(view.id, EVENT_LOAD_STATUS_CHANGE, event)
        }
    }
}

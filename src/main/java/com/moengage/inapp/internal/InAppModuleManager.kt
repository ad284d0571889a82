/*
 * Tracks the activity in-apps show on, and per activity class name the nudge positions being built
 * or shown. showNudge checks isNudgePositionTaken, then adds a processing position. ViewHandler
 * adds the visible one when the nudge is attached. Entries in both maps stay once an activity's
 * name is added; only the positions inside them are removed.
 */
package com.moengage.inapp.internal

import android.app.Activity
import com.moengage.inapp.model.enums.InAppPosition
import java.lang.ref.WeakReference

/**
 * The activity in-apps show on, and per activity the positions taken by nudges being built
 * (processing) or shown (visible).
 */
object InAppModuleManager {

    /**
     * A weak reference, so a registered activity can still be collected. The name then reads as
     * null.
     */
    private var currentActivity: WeakReference<Activity>? = null
    private val visibleNudgePositions = mutableMapOf<String, MutableSet<InAppPosition>>()
    private val processingNudgePositions = mutableMapOf<String, MutableSet<InAppPosition>>()

    val currentActivityName: String?
        get() = currentActivity?.get()?.javaClass?.name

    fun registerActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    /**
     * Falls back to an empty name when no activity is registered or it was collected, so position
     * lookups still have a key.
     */
    fun getNotNullCurrentActivityName(): String = currentActivityName ?: ""

    @Synchronized
    fun isNudgePositionTaken(position: InAppPosition, activityName: String): Boolean =
        visibleNudgePositions[activityName]?.contains(position) == true ||
            processingNudgePositions[activityName]?.contains(position) == true

    @Synchronized
    fun addProcessingNudgePosition(position: InAppPosition, activityName: String) {
        processingNudgePositions.getOrPut(activityName) { mutableSetOf() }.add(position)
    }

    @Synchronized
    fun removeProcessingNudgePosition(position: InAppPosition, activityName: String) {
        processingNudgePositions[activityName]?.remove(position)
    }

    @Synchronized
    fun addVisibleNudgePosition(position: InAppPosition, activityName: String) {
        visibleNudgePositions.getOrPut(activityName) { mutableSetOf() }.add(position)
    }

    @Synchronized
    fun removeVisibleNudgePosition(position: InAppPosition, activityName: String) {
        visibleNudgePositions[activityName]?.remove(position)
    }
}

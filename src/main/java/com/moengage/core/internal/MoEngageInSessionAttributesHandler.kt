/*
 * Builds an in-session attribute snapshot for one SDK instance from the stored first-app-open
 * flag, the current day-of-week and time-of-day values, and the source of the instance's current
 * analytics session.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.InSessionAttributes
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.VisitType
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.dayOfTheWeek
import com.moengage.core.internal.utils.timeOfTheDay

class MoEngageInSessionAttributesHandler(val sdkInstance: SdkInstance) {

    fun getInSessionAttributes(context: Context): InSessionAttributes {
        val visitType = getVisitType(context = context)
        // The last argument is null when the analytics handler has no session or its session has
        // no source; nothing here is cached, so each call reads storage again.
        return InSessionAttributes(
            visitType,
            dayOfTheWeek,
            timeOfTheDay,
            CoreInstanceProvider.getAnalyticsHandlerForInstance(context, sdkInstance)
                .session?.source?.source
        )
    }

    /**
     * Returns the [VisitType] based on whether this is the first app open
     */
    fun getVisitType(context: Context): VisitType {
        val isFirstAppOpen = StorageProvider.getCommonStorageHelper().getIsFirstAppOpen(context)
        return if (isFirstAppOpen) {
            VisitType.NEW
        } else {
            VisitType.RETURNING
        }
    }
}

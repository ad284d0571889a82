package com.moengage.core.internal.utils

import java.util.Calendar
import java.util.Locale

fun currentMillis(): Long = System.currentTimeMillis()

/**
 * Today's weekday in English capitals, for example "MONDAY".
 */
val dayOfTheWeek: String
    get() = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH)!!
        .uppercase(Locale.ROOT)

/**
 * The part of the day now: MORNING, AFTERNOON, EVENING or NIGHT.
 */
val timeOfTheDay: String
    get() = timeOfTheDayForHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))

/**
 * 05:00-11:59 MORNING, 12:00-16:59 AFTERNOON, 17:00-20:59 EVENING, else NIGHT.
 */
fun timeOfTheDayForHour(hourOfDay: Int): String = when (hourOfDay) {
    in 5..11 -> "MORNING"
    in 12..16 -> "AFTERNOON"
    in 17..20 -> "EVENING"
    else -> "NIGHT"
}

package com.moengage.core.internal.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.AccountMeta
import com.moengage.core.internal.model.SdkInstance
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Wall-clock epoch milliseconds, which jump when the device clock is changed.
 */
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

/**
 * The Glide classes the SDK's image loading calls.
 */
val USED_GLIDE_CLASSES: List<String> = listOf(
    "com.bumptech.glide.Glide",
    "com.bumptech.glide.RequestManager",
    "com.bumptech.glide.RequestBuilder",
    "com.bumptech.glide.load.resource.gif.GifDrawable",
    "com.bumptech.glide.load.resource.bitmap.BitmapTransformation"
)

/**
 * Account and instance share one id, which is the app id.
 */
fun SdkInstance.accountMetaForInstance(): AccountMeta = AccountMeta(instanceMeta.instanceId)

fun isNotificationEnabled(context: Context): Boolean =
    NotificationManagerCompat.from(context).areNotificationsEnabled()

/**
 * For example 0 gives "1970-01-01T00:00:00Z".
 */
fun isoStringFromSeconds(seconds: Long): String {
    // A new format is made on each call, since SimpleDateFormat is not thread-safe.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
    // The zone is UTC, so the literal 'Z' suffix is correct.
    format.timeZone = TimeZone.getTimeZone("UTC")
    // Whole seconds in, so no fraction comes out; for example, 90 gives "1970-01-01T00:01:30Z".
    return format.format(Date(seconds * 1000))
}

/**
 * Always posts, so [block] runs on a later turn of the main thread even when called from it.
 */
fun postOnMainThread(block: () -> Unit) {
    // Returns before block runs, so the caller cannot tell when it has run.
    GlobalResources.mainThread.post(block)
}

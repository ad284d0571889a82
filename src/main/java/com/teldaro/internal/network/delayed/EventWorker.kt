/*
 * Background job that sends one queued analytics event. It reads the JSON under "eventWorkData",
 * parses it into a QueueableEvent and drops it if parsing fails or the request has timed out.
 * Before sending, it signs the event again and wraps it in a one-item DelayedEvents batch. The
 * response from NetworkEvent decides whether WorkManager counts the work as done, failed or to be
 * retried.
 */
package com.teldaro.internal.network.delayed

import android.content.Context
import androidx.work.WorkerParameters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.teldaro.internal.network.NetworkEvent
import com.teldaro.internal.network.requests.DelayedEvents
import com.teldaro.internal.network.requests.Event

internal class EventWorker(
        appContext: Context,
        workerParams: WorkerParameters
) : AbstractWorker(appContext, workerParams, "eventWorkData") {

    override suspend fun doWork(): Result {
        val queueableEventJson = workerParameters.inputData.getString(inputDataKey) ?: ""
        val moshi: Moshi = Moshi.Builder().build()

        val adapter: JsonAdapter<QueueableEvent> = moshi.adapter(QueueableEvent::class.java)
        val queueableEvent: QueueableEvent? = adapter.fromJson(queueableEventJson)

        // Input that can't be turned into a QueueableEvent fails for good, because a retry would
        // read the same data.
        queueableEvent ?: return Result.failure()
        if (shouldCancelOldRequest(queueableEvent.requestMetadata)) {
            return Result.failure()
        }

        val queuedEvent: Event = queueableEvent.event
        // Signs the event at send time, not when it was queued, and passes attemptOnFailure =
        // true.
        val event: Event = queuedEvent.attachSignature(attemptOnFailure = true)

        // Each worker sends exactly one event, wrapped in a list, together with the original
        // request metadata.
        val response = NetworkEvent().recordEvents(DelayedEvents(listOf(event)), queueableEvent.requestMetadata)

        return toResult(response)
    }
}

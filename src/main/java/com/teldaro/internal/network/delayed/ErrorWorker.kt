/*
 * Background job that sends one queued error report. It reads the JSON stored under
 * "errorWorkData" in the work input and parses it into a QueueableError. It stops early if the
 * data is missing or the request has timed out. Otherwise it hands the error to NetworkEvent and
 * maps the response through toResult.
 */
package com.teldaro.internal.network.delayed

import android.content.Context
import androidx.work.WorkerParameters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.teldaro.internal.network.NetworkEvent

internal class ErrorWorker(
        appContext: Context,
        workerParams: WorkerParameters
) : AbstractWorker(appContext, workerParams, "errorWorkData") {

    override suspend fun doWork(): Result {
        val queueableErrorJson = workerParameters.inputData.getString(inputDataKey) ?: ""
        val moshi: Moshi = Moshi.Builder().build()
        // Because QueueableError has @JsonClass(generateAdapter = true), Moshi uses the generated
        // QueueableErrorJsonAdapter here.
        val adapter: JsonAdapter<QueueableError> = moshi.adapter(QueueableError::class.java)
        val queueableError = adapter.fromJson(queueableErrorJson)

        // Unreadable input ends the work as failed with no retry, since running it again would
        // read the same data.
        queueableError ?: return Result.failure()
        val requestMetadata = queueableError.requestMetadata

        // A stale request is dropped for good, not retried.
        if (shouldCancelOldRequest(requestMetadata)) {
            return Result.failure()
        }

        val recordError = queueableError.recordError

        // The request metadata goes along with the error, so the send uses the original request's
        // details.
        val response = NetworkEvent().recordError(recordError, queueableError.requestMetadata)

        return toResult(response)
    }
}

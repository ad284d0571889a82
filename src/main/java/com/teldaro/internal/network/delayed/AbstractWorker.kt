/*
 * Base class for the delayed-upload workers, which share two steps. Before sending, a subclass
 * checks its stored request metadata against a fixed timeout. After sending, it turns the network
 * response into a WorkManager result.
 */
package com.teldaro.internal.network.delayed

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.teldaro.core.util.delay.DelayCalculator
import com.teldaro.internal.network.ApiResponse

internal abstract class AbstractWorker(
        appContext: Context,
        protected val workerParameters: WorkerParameters,
        protected val inputDataKey: String
) : CoroutineWorker(appContext, workerParameters) {

    /**
     * Fixed at construction, so every subclass uses the same timeout for stale requests.
     */
    private var timeoutMillis = DelayCalculator.timeoutAsMillis(1)

    /**
     * Passes the request's createdAt and the timeout to DelayCalculator. Callers treat true as
     * "too old" and fail the work instead of sending.
     */
    protected fun shouldCancelOldRequest(requestMetadata: RequestMetadata): Boolean {
        return DelayCalculator.isReadyForTimeout(requestMetadata.createdAt, timeoutMillis)
    }

    /**
     * Retry makes WorkManager reschedule the work with its backoff. Loading counts as success, so
     * the work is not run again.
     */
    protected fun <A> toResult(apiResponse: ApiResponse<A>): Result = when (apiResponse) {
        is ApiResponse.Success -> Result.success()
        is ApiResponse.Failure -> Result.failure()
        is ApiResponse.Retry -> Result.retry()
        is ApiResponse.Loading -> Result.success()
    }
}

/*
 * Every endpoint goes through request, which maps the HTTP outcome onto ApiResponse: a 2xx gives
 * Success with the body text (null when empty), 408, 429, 5xx and I/O errors give Retry, and other
 * statuses give Failure carrying a ServerException. Typed wrappers then turn that text into Unit,
 * a Survey or a visitor id pair. sendEvent and reportError hand a Retry to WorkManager through
 * enqueue, storing the item as JSON in the work's input data; reportError also borrows TeldaRo's
 * scope and configuration.
 */
package com.teldaro.internal.network

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.squareup.moshi.Moshi
import com.teldaro.TeldaRo
import com.teldaro.internal.network.delayed.ErrorWorker
import com.teldaro.internal.network.delayed.EventWorker
import com.teldaro.internal.network.delayed.QueueableError
import com.teldaro.internal.network.delayed.QueueableEvent
import com.teldaro.internal.network.delayed.RequestMetadata
import com.teldaro.internal.network.requests.DelayedEvents
import com.teldaro.internal.network.requests.Event
import com.teldaro.internal.network.requests.RecordError
import com.teldaro.internal.network.responses.Survey
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The survey server's requests. The server's base address (ending in "/") is the system property
 * com.teldaro.server. Calls block: run them off the main thread.
 */
class NetworkEvent {
    private val moshi: Moshi = Moshi.Builder().build()

    fun recordEvents(delayedEvents: DelayedEvents, requestMetadata: RequestMetadata): ApiResponse<Unit> =
        request("POST", "events", moshi.adapter(DelayedEvents::class.java).toJson(delayedEvents),
            requestMetadata).ignoreBody()

    fun recordError(recordError: RecordError, requestMetadata: RequestMetadata): ApiResponse<Unit> =
        request("POST", "errors", moshi.adapter(RecordError::class.java).toJson(recordError),
            requestMetadata).ignoreBody()

    /**
     * Sends the signed event at once; one that may pass later goes to EventWorker.
     */
    internal fun sendEvent(context: Context, event: Event, requestMetadata: RequestMetadata): ApiResponse<Unit> {
        // Signing with attemptOnFailure set means a missing API key sends the event unsigned
        // instead of throwing; the event goes out as a one-element batch.
        val response = recordEvents(DelayedEvents(listOf(event.attachSignature(attemptOnFailure = true))),
            requestMetadata)
        // Only Retry is queued; a Failure is final and is returned as is. The queued item pairs
        // the event with requestMetadata so the worker has the key and vid without TeldaRo.
        if (response is ApiResponse.Retry) {
            enqueue(context, EventWorker::class.java, EVENT_WORK_DATA,
                moshi.adapter(QueueableEvent::class.java).toJson(QueueableEvent(event, requestMetadata)))
        }
        return response
    }

    /**
     * Records the error on the server in the background; one that may pass later goes to
     * ErrorWorker. Before configure there is no key to send it with, so it is only logged.
     */
    fun reportError(throwable: Throwable) {
        // Logged first, so the error shows up even when the returns below stop it from being sent.
        Log.w(TAG, "error", throwable)
        val context = TeldaRo.appContext ?: return
        val requestMetadata = TeldaRo.requestMetadata() ?: return
        val recordError = RecordError.from(throwable)
        // TeldaRo's scope runs one coroutine at a time on the IO dispatcher, so this returns at
        // once and the POST waits behind any request already running, including the one that
        // reported the error.
        TeldaRo.scope.launch {
            // A Failure or Success ends here; an error report that fails is not itself reported.
            if (recordError(recordError, requestMetadata) is ApiResponse.Retry) {
                enqueue(context, ErrorWorker::class.java, ERROR_WORK_DATA,
                    moshi.adapter(QueueableError::class.java).toJson(QueueableError(recordError, requestMetadata)))
            }
        }
    }

    /**
     * The survey the server matches to the event, or null when none does.
     */
    internal fun fetchSurvey(event: String, requestMetadata: RequestMetadata): ApiResponse<Survey?> {
        // org.json drops a key whose value is null, so with no vid the body is for example
        // {"event":"purchase","locale":"en-US"}.
        val body = JSONObject().put("vid", requestMetadata.vid).put("event", event)
            .put("locale", Locale.getDefault().toLanguageTag())
        return request("POST", "surveys/match", body.toString(), requestMetadata).toSurvey()
    }

    internal fun fetchDebugSurvey(requestMetadata: RequestMetadata): ApiResponse<Survey?> =
        request("GET", "surveys/debug", null, requestMetadata).toSurvey()

    /**
     * Registers or updates the visitor; the server answers with its numeric id and the vid.
     */
    internal fun postVisitor(requestMetadata: RequestMetadata, userId: String?, email: String?,
                             attributes: JSONObject): ApiResponse<Pair<Int, String>> {
        // A null userId or email is likewise left out of the body rather than sent as null.
        val body = JSONObject().put("vid", requestMetadata.vid).put("userId", userId)
            .put("email", email).put("attributes", attributes)
        return when (val response = request("POST", "visitors", body.toString(), requestMetadata)) {
            is ApiResponse.Success -> {
                // An empty 2xx body becomes {} here, so getInt throws JSONException out of this
                // method; {"id":42,"vid":"abc"} gives Success(42 to "abc").
                val visitor = JSONObject(response.value ?: "{}")
                ApiResponse.Success(visitor.getInt("id") to visitor.getString("vid"))
            }
            is ApiResponse.Failure -> response
            ApiResponse.Retry -> ApiResponse.Retry
            ApiResponse.Loading -> ApiResponse.Loading
        }
    }

    internal fun postResponse(requestMetadata: RequestMetadata, answer: JSONObject): ApiResponse<Unit> =
        request("POST", "responses", answer.toString(), requestMetadata).ignoreBody()

    private fun request(method: String, path: String, body: String?,
                        requestMetadata: RequestMetadata): ApiResponse<String?> {
        // With no address the result is a Failure, not a Retry, so nothing is queued for later.
        val base = System.getProperty(SERVER_PROPERTY)
            ?: return ApiResponse.Failure(IllegalStateException("no server address in $SERVER_PROPERTY"))
        return try {
            val connection = URL(base + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("X-Api-Key", requestMetadata.apiKey)
            requestMetadata.vid?.let { connection.setRequestProperty("X-Visitor-Id", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading responseCode sends the request; connect, write and read errors, including a
            // timeout after TIMEOUT_MILLIS, are IOExceptions and end as Retry below.
            val status = connection.responseCode
            // For 4xx and 5xx the body is on errorStream, which may be null, hence the safe calls.
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }
            connection.disconnect()
            when {
                status in 200..299 -> ApiResponse.Success(text?.takeIf { it.isNotEmpty() })
                // For example 503 gives Retry and 404 gives Failure.
                status == 408 || status == 429 || status >= 500 -> ApiResponse.Retry
                else -> ApiResponse.Failure(ServerException(status, errorResponse(text)))
            }
        } catch (e: IOException) {
            ApiResponse.Retry
        }
    }

    private fun errorResponse(text: String?): ErrorResponse? = try {
        // {"error":"bad key"} gives ErrorResponse("bad key"); a missing or empty error gives
        // ErrorResponse(null); text that isn't JSON gives null.
        text?.let { ErrorResponse(JSONObject(it).optString("error").ifEmpty { null }) }
    } catch (e: org.json.JSONException) {
        null
    }

    private fun ApiResponse<String?>.ignoreBody(): ApiResponse<Unit> = when (this) {
        is ApiResponse.Success -> ApiResponse.Success(Unit)
        is ApiResponse.Failure -> this
        ApiResponse.Retry -> ApiResponse.Retry
        ApiResponse.Loading -> ApiResponse.Loading
    }

    private fun ApiResponse<String?>.toSurvey(): ApiResponse<Survey?> = when (this) {
        is ApiResponse.Success -> try {
            // A null body means no matching survey; a body Moshi can't map to Survey becomes a
            // Failure.
            ApiResponse.Success(value?.let { moshi.adapter(Survey::class.java).fromJson(it) })
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
        is ApiResponse.Failure -> this
        ApiResponse.Retry -> ApiResponse.Retry
        ApiResponse.Loading -> ApiResponse.Loading
    }

    /**
     * Each call adds a separate one-time job, not a unique one; it waits for a connected network,
     * backs off exponentially from BACKOFF_SECONDS, and carries TAG so all the SDK's work can be
     * found by tag.
     */
    private fun enqueue(context: Context, worker: Class<out ListenableWorker>, key: String, json: String) {
        val request = OneTimeWorkRequest.Builder(worker)
            .setInputData(Data.Builder().putString(key, json).build())
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_SECONDS, TimeUnit.SECONDS)
            .addTag(TAG)
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }

    /**
     * A request the server refused (a 4xx other than 408 and 429).
     */
    class ServerException(status: Int, errorResponse: ErrorResponse?) :
        Exception("server answered $status: ${errorResponse?.error}")

    companion object {
        const val SERVER_PROPERTY = "com.teldaro.server"
        const val EVENT_WORK_DATA = "eventWorkData"
        const val ERROR_WORK_DATA = "errorWorkData"
        const val TAG = "TeldaRo"
        private const val TIMEOUT_MILLIS = 10_000
        private const val BACKOFF_SECONDS = 30L
    }
}

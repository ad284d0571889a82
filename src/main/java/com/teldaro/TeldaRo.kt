package com.teldaro

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.teldaro.internal.network.ApiResponse
import com.teldaro.internal.network.NetworkEvent
import com.teldaro.internal.network.delayed.RequestMetadata
import com.teldaro.internal.network.requests.Event
import com.teldaro.internal.network.responses.Survey
import com.teldaro.internal.ui.FragmentCallback
import com.teldaro.internal.ui.SurveyFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

/**
 * The survey SDK's front door. configure first; the visitor (a vid made here, and the numeric id
 * the server gives it), the user id, email and attributes live in SharedPreferences. Server
 * requests run one at a time off the main thread; callbacks and UI go to the main thread.
 */
@OptIn(ExperimentalCoroutinesApi::class)
object TeldaRo : FragmentCallback {
    private const val PREFS = "com.teldaro"
    private const val VID = "vid"
    private const val VISITOR_ID = "visitorId"
    private const val USER_ID = "userId"
    private const val EMAIL = "email"
    private const val ATTRIBUTES = "attributes"

    @Volatile
    internal var appContext: Context? = null
        private set

    @Volatile
    internal var apiKey: String? = null
        private set

    @Volatile
    private var pendingSurvey: Survey? = null

    /**
     * One coroutine at a time, so requests and visitor registration never overlap. SupervisorJob
     * keeps one failed job from cancelling the rest.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val mainHandler = Handler(Looper.getMainLooper())
    private val network = NetworkEvent()

    fun configure(context: Context, apiKey: String) {
        appContext = context.applicationContext
        this.apiKey = apiKey
        val prefs = prefs() ?: return
        // The vid is made only once; later configure calls keep it.
        if (prefs.getString(VID, null) == null) {
            prefs.edit().putString(VID, UUID.randomUUID().toString()).apply()
        }
        // Every configure registers the visitor again in the background.
        scope.launch { registerVisitor() }
    }

    /**
     * Sends the event and asks the server for a survey that matches it; the callback gets the
     * outcome exactly once, on the main thread.
     */
    fun track(event: String, callback: ((SurveyState) -> Unit)?) {
        val context = appContext
        if (context == null || requestMetadata() == null) {
            // Posted rather than called, so even this outcome arrives on the main thread, after
            // track returns.
            mainHandler.post { callback?.invoke(SurveyState.NOT_CONFIGURED) }
            return
        }
        scope.launch {
            val state = try {
                // Registers first, on the same serial scope, when the server has not yet given a
                // numeric id.
                if (prefs()?.contains(VISITOR_ID) != true) registerVisitor()
                // apiKey was non-null above and is only ever set to a non-null value, so this
                // holds.
                val requestMetadata = requestMetadata()!!
                network.sendEvent(context, Event(event, requestMetadata.vid, System.currentTimeMillis(), null),
                    requestMetadata)
                // A 2xx answer with no body means no survey matches.
                when (val response = network.fetchSurvey(event, requestMetadata)) {
                    is ApiResponse.Success -> response.value?.let { survey ->
                        pendingSurvey = survey
                        SurveyState.SURVEY_READY
                    } ?: SurveyState.NO_SURVEY
                    is ApiResponse.Failure -> {
                        network.reportError(response.exception)
                        // Retry and Loading also end as ERROR; the event itself may still be
                        // queued by sendEvent.
                        SurveyState.ERROR
                    }
                    else -> SurveyState.ERROR
                }
            } catch (e: Exception) {
                // Any exception becomes ERROR, so the callback still fires exactly once.
                network.reportError(e)
                SurveyState.ERROR
            }
            mainHandler.post { callback?.invoke(state) }
        }
    }

    /**
     * Shows the pending survey after its delay (in seconds).
     */
    fun presentSurvey(activity: FragmentActivity) {
        mainHandler.post {
            // Nothing happens when no survey is pending. It is read when the post runs, not when
            // this is called.
            val survey = pendingSurvey ?: return@post
            // Seconds to milliseconds: a delay of 5 waits 5000 ms, and a null delay shows at once.
            // pendingSurvey is kept until didFinish or logout.
            mainHandler.postDelayed({ show(activity, survey) }, (survey.delay ?: 0) * 1000L)
        }
    }

    /**
     * Shows the server's debug survey at once, whatever was tracked.
     */
    fun presentDebugSurvey(activity: FragmentActivity) {
        // Before configure this does nothing, not even a log line.
        val requestMetadata = requestMetadata() ?: return
        scope.launch {
            when (val response = network.fetchDebugSurvey(requestMetadata)) {
                is ApiResponse.Success -> response.value?.let { survey -> mainHandler.post { show(activity, survey) } }
                is ApiResponse.Failure -> network.reportError(response.exception)
                else -> Log.w(NetworkEvent.TAG, "debug survey not reachable")
            }
        }
    }

    /**
     * Each setter registers the visitor again with everything stored.
     */
    fun setEmailAddress(emailAddress: String) = update { putString(EMAIL, emailAddress) }

    fun setUserIdentifier(userIdentifier: String) = update { putString(USER_ID, userIdentifier) }

    fun setVisitorAttribute(key: String, value: String) = update {
        // Merges into the stored object: {"a":"1"} plus ("b", "2") gives {"a":"1","b":"2"}, and an
        // existing key is overwritten.
        val attributes = JSONObject(prefs()?.getString(ATTRIBUTES, null) ?: "{}")
        putString(ATTRIBUTES, attributes.put(key, value).toString())
    }

    /**
     * The server's numeric id of the visitor, null before the server has registered it.
     */
    fun getVisitorIdentifier(): Int? {
        val prefs = prefs() ?: return null
        // Checked with contains, because getInt's default of 0 would look like a real id.
        return if (prefs.contains(VISITOR_ID)) prefs.getInt(VISITOR_ID, 0) else null
    }

    /**
     * Forgets the user and the visitor; the next visitor gets a new vid.
     */
    fun logout() {
        pendingSurvey = null
        // The vid is replaced, not removed, so requests still carry one. Removing VISITOR_ID makes
        // the next track register again.
        prefs()?.edit()?.remove(USER_ID)?.remove(EMAIL)?.remove(ATTRIBUTES)?.remove(VISITOR_ID)
            ?.putString(VID, UUID.randomUUID().toString())?.apply()
    }

    override fun didFinish() {
        // Cleared so that presentSurvey can't show the finished survey again.
        pendingSurvey = null
    }

    internal fun requestMetadata(): RequestMetadata? {
        val key = apiKey ?: return null
        // vid is null before configure. createdAt is the moment this object is built.
        return RequestMetadata(key, prefs()?.getString(VID, null), System.currentTimeMillis())
    }

    /**
     * Sends a survey answer; it is not queued when the server can't be reached.
     */
    internal fun recordResponse(answer: JSONObject) {
        val requestMetadata = requestMetadata() ?: return
        scope.launch {
            val response = network.postResponse(requestMetadata, answer)
            if (response is ApiResponse.Failure) network.reportError(response.exception)
        }
    }

    private fun show(activity: FragmentActivity, survey: Survey) {
        val fragments = activity.supportFragmentManager
        // Showing after the state is saved would throw, and the tag check keeps a second survey
        // from stacking on the first.
        if (activity.isFinishing || fragments.isStateSaved || fragments.findFragmentByTag(SurveyFragment.TAG) != null) {
            return
        }
        SurveyFragment.newInstance(survey).show(fragments, SurveyFragment.TAG)
    }

    private fun update(change: SharedPreferences.Editor.() -> Unit) {
        // Before configure the change is dropped, with only a warning.
        val prefs = prefs() ?: return Unit.also { Log.w(NetworkEvent.TAG, "configure TeldaRo first") }
        prefs.edit().apply(change).apply()
        // Registration runs after every stored change.
        scope.launch { registerVisitor() }
    }

    /**
     * Registers the visitor with what is stored; the answer is kept only if the visitor is still
     * the same (no logout in between).
     */
    private fun registerVisitor() {
        val prefs = prefs() ?: return
        val requestMetadata = requestMetadata() ?: return
        val attributes = JSONObject(prefs.getString(ATTRIBUTES, null) ?: "{}")
        val response = network.postVisitor(requestMetadata, prefs.getString(USER_ID, null),
            prefs.getString(EMAIL, null), attributes)
        // The answer is stored only if the vid is still the one sent. A logout in between changed
        // it, so the stale id is dropped.
        if (response is ApiResponse.Success && prefs.getString(VID, null) == requestMetadata.vid) {
            prefs.edit().putInt(VISITOR_ID, response.value.first).putString(VID, response.value.second).apply()
        } else if (response is ApiResponse.Failure) {
            network.reportError(response.exception)
        }
    }

    /**
     * Null until configure has set appContext.
     */
    private fun prefs(): SharedPreferences? =
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

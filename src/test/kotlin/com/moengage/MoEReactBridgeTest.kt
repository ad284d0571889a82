/*
 * Calls the bridge's JS-facing methods with JSON payloads. Their effects are checked through the
 * SDK's notifier observers, the in-memory MarketingServer, and the records kept by the card and
 * rich-push modules. start initializes an app id and registers observers that collect every action
 * and user-state change into this test's lists. promise turns resolutions and rejections into
 * strings in a list. awaitTasks blocks until the instance's task handler has run a runnable, for
 * calls whose effects land there.
 */
package com.moengage

import android.app.Application
import android.os.Looper
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.Event
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.action.ActionData
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.core.internal.remote.MarketingServer
import com.moengage.react.MoEReactBridge
import com.moengage.richnotification.internal.clearedInstances
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The bridge's jobs as the JS side calls them; each test uses its own app id, since the SDK
 * instances and the server stand-in outlive a test.
 */
@RunWith(RobolectricTestRunner::class)
class MoEReactBridgeTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * No activity is resumed on this context.
     */
    private val bridge = MoEReactBridge(ReactApplicationContext(app))
    /**
     * JUnit builds a new test object per test, so these lists start empty in each one. They fill
     * from the observers that start registers.
     */
    private val actions = mutableListOf<ActionData>()
    private val states = mutableListOf<UserStateData>()

    private fun payload(appId: String, data: String = "{}") = """{"accountMeta":{"appId":"$appId"},"data":$data}"""

    private fun start(appId: String): SdkInstance {
        // initialize has to create the instance before it returns, or the !! on the next line
        // fails.
        bridge.initialize(payload(appId))
        val sdkInstance = SdkInstanceManager.getInstance(appId)!!
        Notifier.addActionObserver(sdkInstance, object : ActionObserver {
            override fun onAction(data: ActionData) { actions.add(data) }
        })
        Notifier.addUserStateObserver(sdkInstance, object : UserStateObserver {
            override fun onStateChange(data: UserStateData) { states.add(data) }
        })
        return sdkInstance
    }

    /** PromiseImpl's reject builds a native map, which can't load on the JVM. */
    private fun promise(result: MutableList<String>) = object : PromiseImpl({ result.add("resolved ${it[0]}") }, null) {
        // PromiseImpl's other reject overloads funnel into this one, so every rejection is
        // recorded as its code and message.
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
            result.add("rejected $code: $message")
        }
    }

    private fun awaitTasks(sdkInstance: SdkInstance) {
        // The latch has no timeout, so a handler that never runs the runnable hangs the test.
        val latch = CountDownLatch(1)
        sdkInstance.taskHandler.executeRunnable { latch.countDown() }
        latch.await()
    }

    @Test
    fun trackEventReachesActionObservers() {
        start("track")
        // No wait precedes the check, so the event has reached the observer by the time trackEvent
        // returns. isNonInteractive true shows up as isInteractiveEvent false.
        bridge.trackEvent(payload("track", """{"eventName":"Sale Viewed","eventAttributes":{"price":19.9},"isNonInteractive":true}"""))
        val event = actions.single().data.get("event") as Event
        assertEquals("Sale Viewed", event.name)
        assertEquals(19.9, event.attributes.getDouble("price"), 0.0)
        assertFalse(event.isInteractiveEvent)
    }

    @Test
    fun uniqueIdAttributeIdentifiesTheUser() {
        val sdkInstance = start("identify")
        // The check runs only after the task handler has run a runnable. The unique-id attribute
        // yields exactly one attribute action and records this instance in CardManager.
        bridge.setUserAttribute(payload("identify", """{"name":"USER_ATTRIBUTE_UNIQUE_ID","value":"u-1"}"""))
        awaitTasks(sdkInstance)
        assertEquals(Attribute("USER_ATTRIBUTE_UNIQUE_ID", "u-1"), actions.single().data.get("attribute"))
        assertTrue(CardManager.identifiedInstances.contains("identify"))
    }

    @Test
    fun logoutClearsRichPushState() {
        start("logout")
        bridge.logout(payload("logout"))
        // Logout reports exactly these two states in this order, and clears the rich-push state
        // for this instance.
        assertEquals("[LOGOUT_STARTED, LOGOUT_COMPLETED]", states.map { it.state }.toString())
        assertTrue(clearedInstances.contains("logout"))
    }

    @Test
    fun deleteUserResolvesWhetherTheServerDeletedTheUser() {
        start("delete")
        // After setAlias, the first deleteUser resolves with isSuccess true. The second resolves
        // false, since the server no longer holds that user. A never-initialized app id is
        // rejected. Only the successful deletion emits USER_DELETED.
        bridge.setAlias(payload("delete", """{"alias":"u-2"}"""))
        val result = mutableListOf<String>()
        bridge.deleteUser(payload("delete"), promise(result))
        bridge.deleteUser(payload("delete"), promise(result))
        bridge.deleteUser(payload("unknown"), promise(result))
        assertTrue(result[0].contains("\"isSuccess\":true"))
        assertTrue(result[1].contains("\"isSuccess\":false"))
        assertTrue(result[2].startsWith("rejected"))
        assertEquals("USER_DELETED", states.single().state.name)
    }

    @Test
    fun getSelfHandledInAppsResolvesTheServerCampaigns() {
        start("selfHandled")
        MarketingServer.addCampaign("selfHandled", JSONObject("""{"campaignId":"c1","inAppType":"SELF_HANDLED","customPayload":"{}"}"""))
        val result = mutableListOf<String>()
        bridge.getSelfHandledInApps(payload("selfHandled"), promise(result))
        // The result is read only after the main looper is idled. The campaign's JSON comes back
        // under data.campaigns[].campaignData.
        shadowOf(Looper.getMainLooper()).idle()
        val campaigns = JSONObject(result.single().removePrefix("resolved ")).getJSONObject("data").getJSONArray("campaigns")
        assertEquals("c1", campaigns.getJSONObject(0).getJSONObject("campaignData").getString("campaignId"))
    }

    @Test
    fun disabledSdkOrOptOutTracksNothing() {
        start("disabled")
        // While the SDK is disabled, trackEvent yields no action. After re-enabling, opting out of
        // data tracking leaves setUserAttribute without one too, so the list stays empty through
        // all five calls.
        bridge.updateSdkState(payload("disabled", """{"isSdkEnabled":false}"""))
        bridge.trackEvent(payload("disabled", """{"eventName":"A"}"""))
        bridge.updateSdkState(payload("disabled", """{"isSdkEnabled":true}"""))
        bridge.optOutDataTracking(payload("disabled", """{"shouldOptOut":true}"""))
        bridge.setUserAttribute(payload("disabled", """{"name":"n","value":1}"""))
        assertTrue(actions.isEmpty())
    }
}

/*
 * Robolectric checks of several core SDK rules: typed reads from DataMapImpl, in-session
 * attributes (visit type, time of day, traffic source), inbox message JSON conversion,
 * per-instance action observers, and that identifying a user without registration leaves card
 * state alone. Each test builds SdkInstances under its own names, and Notifier calls take the
 * instance as their first argument.
 */
package com.moengage

import android.app.Application
import android.content.Context
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.MoEngageInSessionAttributesHandler
import com.moengage.core.internal.UserIdentificationHandler
import com.moengage.core.internal.cards.CardManager
import com.moengage.core.internal.collection.impl.DataMapImpl
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.VisitType
import com.moengage.core.internal.model.analytics.TrafficSource
import com.moengage.core.internal.model.analytics.UserSession
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.action.ActionData
import com.moengage.core.internal.notifier.action.ActionObserver
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.timeOfTheDayForHour
import com.moengage.plugin.base.inbox.PayloadTransformer
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun dataMapTypedGets() {
        val data = DataMapImpl(mapOf("int" to 5, "text" to "a"))
        // Typed gets cast the stored value and do not convert it: an absent key yields null or the
        // given default, while a present value of another type throws ClassCastException even when
        // a default is given.
        assertEquals(5, data.getInt("int"))
        assertNull(data.getLong("absent"))
        assertEquals(7L, data.getLong("absent", 7L))
        assertThrows(ClassCastException::class.java) { data.getLong("int") }
        assertThrows(ClassCastException::class.java) { data.getBoolean("text", false) }
        // Two maps built from equal contents are equal.
        assertEquals(DataMapImpl(mapOf("int" to 5, "text" to "a")), data)
    }

    @Test
    fun inSessionVisitTypeTimeOfDayAndSource() {
        val sdkInstance = SdkInstance(InstanceMeta("session"))
        val handler = MoEngageInSessionAttributesHandler(sdkInstance)
        // With fresh preferences, the visit is NEW.
        assertEquals(VisitType.NEW, handler.getVisitType(app))
        // commit writes synchronously, so the cleared first-open flag is stored before the handler
        // reads it, which turns the visit RETURNING.
        app.getSharedPreferences(StorageProvider.COMMON_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(StorageProvider.KEY_IS_FIRST_APP_OPEN, false).commit()
        // The source comes from the TrafficSource of the session set on this instance's analytics
        // handler.
        CoreInstanceProvider.getAnalyticsHandlerForInstance(app, sdkInstance).session =
            UserSession(TrafficSource("newsletter", null, null, null, null, null))
        val attributes = handler.getInSessionAttributes(app)
        assertEquals(VisitType.RETURNING, attributes.visitType)
        assertEquals("newsletter", attributes.source)
        // Boundary hours: 4 is still NIGHT, 5 and 11 are MORNING, 12 and 16 AFTERNOON, 17 and 20
        // EVENING, and 21 NIGHT again.
        assertEquals(
            listOf("NIGHT", "MORNING", "MORNING", "AFTERNOON", "AFTERNOON", "EVENING", "EVENING", "NIGHT"),
            listOf(4, 5, 11, 12, 16, 17, 20, 21).map { timeOfTheDayForHour(it) }
        )
    }

    @Test
    fun inboxJsonRoundTrip() {
        val json = JSONObject(
            """{"id":7,"campaignId":"c7","text":{"title":"T","message":"M","summary":"S"},
            "action":[{"actionType":"navigation","navigationType":"richLanding","value":"https://x","kvPair":{"k":"v","n":{"a":1}}}],
            "isClicked":false,"receivedTime":"2024-01-01T00:00:00Z","expiry":"2024-02-01T00:00:00Z",
            "media":{"type":"image","url":"https://x/i.png"},"payload":{"p":1}}"""
        )
        val transformer = PayloadTransformer()
        val message = transformer.inboxMessageFromJson(json)!!
        // The JSON has no tag, so the message gets "general".
        assertEquals("general", message.tag)
        val back = transformer.inboxMessageToJson(message)!!
        // The round trip is compared through the parsed messages' toString.
        assertEquals(message.toString(), transformer.inboxMessageFromJson(back).toString())
        assertEquals(json.getJSONArray("action").toString(), back.getJSONArray("action").toString())
        // org.json escapes '/' as "\/" when it writes the media object.
        assertEquals("{\"type\":\"image\",\"url\":\"https:\\/\\/x\\/i.png\"}", back.getJSONObject("media").toString())
        json.getJSONArray("action").getJSONObject(0).put("navigationType", "RichLanding")
        // navigationType is matched case-sensitively: "RichLanding" makes the whole conversion
        // return null rather than throw.
        assertNull(transformer.inboxMessageFromJson(json))
    }

    @Test
    fun observersAddedAndRemovedPerInstance() {
        val one = SdkInstance(InstanceMeta("one"))
        val two = SdkInstance(InstanceMeta("two"))
        val seen = mutableListOf<String>()
        val observer = object : ActionObserver {
            // Records the toString of the tracked attribute.
            override fun onAction(data: ActionData) { seen.add(data.data.get("attribute").toString()) }
        }
        Notifier.addActionObserver(one, observer)
        Notifier.onUserAttributeTracked(one, Attribute("a", 1))
        Notifier.onUserAttributeTracked(two, Attribute("b", 2))
        Notifier.removeActionObserver(one, observer)
        Notifier.onUserAttributeTracked(one, Attribute("c", 3))
        // Only "a" arrives: the event on instance two goes to that instance's observers, and "c"
        // comes after removal.
        assertEquals(listOf("Attribute(name=a, value=1)"), seen)
    }

    @Test
    fun identificationSkipsCardsForAnUnregisteredUser() {
        val sdkInstance = SdkInstance(InstanceMeta("unregistered"))
        UserIdentificationHandler(sdkInstance).handleUserIdentified(app)
        val latch = CountDownLatch(1)
        // The latch runnable is queued on the same task handler after handleUserIdentified, and
        // the test waits for it before reading card state.
        sdkInstance.taskHandler.executeRunnable { latch.countDown() }
        latch.await()
        // The unregistered instance's name is not added to identifiedInstances.
        assertFalse(CardManager.identifiedInstances.contains("unregistered"))
    }
}

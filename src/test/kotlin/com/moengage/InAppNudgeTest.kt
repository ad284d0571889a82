/*
 * Drives the bridge's showNudge end to end under Robolectric and checks the native nudge views it
 * attaches to the activity's content frame. Each test initializes its own app id, and puts a
 * campaign and its media on MarketingServer, either through show or inline. It then calls
 * showNudge and idles the main looper, so work posted there runs before the view tree is read. The
 * tests walk that tree by child index. The nudge's first child holds a FrameLayout with the media
 * view first and its control bar second, so a change in that nesting or order breaks every lookup
 * here.
 */
package com.moengage

import android.app.Application
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.remote.MarketingServer
import com.moengage.inapp.internal.InAppInstanceProvider
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.MoEVideoView
import com.moengage.react.MoEReactBridge
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Nudges as showNudge builds them from the server stand-in's campaigns, on a 320x470 px screen
 * (status bar 24, navigation bar 48).
 */
@RunWith(RobolectricTestRunner::class)
class InAppNudgeTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through create, start and resume. The React context below is then
     * told this activity resumed, so the bridge has a current activity to add nudges to.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val bridge = MoEReactBridge(ReactApplicationContext(app).apply { onHostResume(activity) })
    /**
     * The nudges are added to this frame. show returns its last child, so a nudge has to be the
     * newest view here for the lookup to find it.
     */
    private val content: ViewGroup = activity.findViewById(android.R.id.content)!!

    private fun payload(appId: String, data: String = "{}") = """{"accountMeta":{"appId":"$appId"},"data":$data}"""

    /**
     * Order matters: the bridge is initialized before the campaign is added. For a video, the
     * retriever metadata is registered before showNudge, so the video size read while building is
     * 640x360. The campaign id is the app id plus "-1", which the delivery-stats lookup for
     * video-1 relies on. The method returns null when the last child is not a RelativeLayout, and
     * the callers' !! then fails the test.
     */
    private fun show(appId: String, position: String, type: String, media: ByteArray): RelativeLayout? {
        bridge.initialize(payload(appId))
        val url = "https://cdn.elledor/$appId"
        MarketingServer.putMedia(url, media)
        // Container width 80 is a percentage of the 320 px screen, giving 256 px. Height -2 is
        // WRAP_CONTENT's value, and widget width 100 spans the container.
        MarketingServer.addCampaign(appId, JSONObject(
            """{"campaignId":"$appId-1","campaignName":"N","inAppType":"NATIVE","position":"$position",
            "primaryContainer":{"id":1,"style":{"width":80,"height":-2,"displaySize":"MINIMISED"},
            "widgets":[{"id":2,"type":"$type","content":"$url","style":{"width":100}}]}}"""
        ))
        // The media bytes are not a playable video. Its width, height and audio flag are therefore
        // registered on the shadow retriever for the exact file uri the file manager gives for
        // this url and campaign id; metadata keyed to any other uri would not be found.
        if (type == "video") {
            val uri = InAppFileManager(app, SdkInstanceManager.getInstance(appId)!!).getVideoFromUrl(url, "$appId-1")
            val source = DataSource.toDataSource(activity, uri)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        }
        bridge.showNudge(payload(appId, """{"position":"$position"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        return content.getChildAt(content.childCount - 1) as? RelativeLayout
    }

    /**
     * Reads nudge.png from the test resources; a missing resource fails on !! before any nudge is
     * built.
     */
    private fun image() = javaClass.getResourceAsStream("/nudge.png")!!.readBytes()

    /**
     * A different nesting throws ClassCastException here, which fails the test at once.
     */
    private fun media(nudge: ViewGroup) = (nudge.getChildAt(0) as ViewGroup).getChildAt(0) as FrameLayout

    @Test
    fun imageNudgeIsBuiltAndAttachedAtItsPosition() {
        val nudge = show("image", "TOP", "image", image())!!
        val params = nudge.layoutParams as FrameLayout.LayoutParams
        assertEquals(20001, nudge.id)
        // TOP places the nudge centred horizontally at the top of the frame. It is 80% of 320 px
        // wide, which is 256.
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, params.gravity)
        assertEquals(256, params.width)
        // The image widget spans the container, so it is 256 wide. Its 144 px height is 256 x 9 /
        // 16.
        val imageView = media(nudge).getChildAt(0) as ImageView
        assertEquals(listOf(256, 144), listOf(imageView.layoutParams.width, imageView.layoutParams.height))
        // The image loads asynchronously. The loop polls up to 100 times, sleeping 20 ms and
        // idling the main looper each time: about two seconds at most, and it does nothing further
        // once a drawable is set.
        repeat(100) {
            if (imageView.drawable == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        }
        assertNotNull("Glide loaded the image", imageView.drawable)
        val children = content.childCount
        // A second showNudge for TOP adds no view, because that position already holds this nudge.
        bridge.showNudge(payload("image", """{"position":"TOP"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("the position is taken", children, content.childCount)
    }

    @Test
    fun sizeControlsResizeTheNudge() {
        // This nudge sits at BOTTOM_RIGHT; the last gravity check shows that placement survives a
        // maximise and a restore.
        val nudge = show("resize", "BOTTOM_RIGHT", "image", image())!!
        val controls = media(nudge).getChildAt(1) as ViewGroup
        // The control bar's first child maximises. After 400 ms of main-looper time the nudge is
        // the full 320 px wide and matches its parent's height. The image becomes 320x180, the
        // same 16:9 ratio as 256x144.
        controls.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val image = media(nudge).getChildAt(0)
        assertEquals(listOf(320, ViewGroup.LayoutParams.MATCH_PARENT), listOf(nudge.layoutParams.width, nudge.layoutParams.height))
        assertEquals(listOf(320, 180), listOf(image.layoutParams.width, image.layoutParams.height))
        // Maximising hides the first control and shows the second. Clicking the second brings the
        // nudge back to 256 px wide, wrapping its content.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(controls.getChildAt(0).visibility, controls.getChildAt(1).visibility))
        controls.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(listOf(256, ViewGroup.LayoutParams.WRAP_CONTENT), listOf(nudge.layoutParams.width, nudge.layoutParams.height))
        assertEquals(Gravity.BOTTOM or Gravity.END, (nudge.layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    fun videoNudgeHasItsControlsAndIsDismissedOnAPlaybackError() {
        val nudge = show("video", "BOTTOM", "video", "video".toByteArray())!!
        val frame = media(nudge)
        val videoView = frame.getChildAt(0) as MoEVideoView
        // 256 is the container width, and 144 = 256 x 360 / 640 from the registered video size.
        assertEquals(listOf(256, 144), listOf(videoView.layoutParams.width, videoView.layoutParams.height))
        val controls = frame.getChildAt(1) as ViewGroup
        // The control bar has six children. Of the pair at indices 2 and 3, only the first is
        // visible while the video is muted. Clicking it unmutes the video even though the player
        // has not been prepared.
        assertEquals(6, controls.childCount)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(controls.getChildAt(2).visibility, controls.getChildAt(3).visibility))
        assertTrue(videoView.isMute())
        controls.getChildAt(2).performClick()
        assertFalse("unmuted before the player is prepared", videoView.isMute())

        // A playback error is fired through the shadow's error listener with what 1 and extra 0.
        // The test then waits for a runnable on the instance's task handler and idles the main
        // looper before checking two things: that the nudge is detached, and that the stats for
        // video-1 hold IMP_VDO_LOAD_FLR.
        shadowOf(videoView).onErrorListener.onError(null, 1, 0)
        val sdkInstance = SdkInstanceManager.getInstance("video")!!
        val latch = CountDownLatch(1)
        sdkInstance.taskHandler.executeRunnable { latch.countDown() }
        // await has no timeout, so a handler that never runs the runnable hangs the test.
        latch.await()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(nudge.parent)
        assertNotNull(InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).getStats("video-1")!!.reasons["IMP_VDO_LOAD_FLR"])
    }

    @Test
    fun missingVideoBuildsNoNudge() {
        // No media is put at the widget's url, and showNudge gets empty data with no position. The
        // content frame keeps its child count, and the stats for campaign nv record IMP_VIEW_FLR.
        val before = content.childCount
        bridge.initialize(payload("noVideo"))
        MarketingServer.addCampaign("noVideo", JSONObject(
            """{"campaignId":"nv","inAppType":"NATIVE","position":"BOTTOM","primaryContainer":{"id":1,
            "style":{"width":80,"height":-2,"displaySize":"MINIMISED"},
            "widgets":[{"id":2,"type":"video","content":"https://cdn.elledor/absent","style":{"width":100}}]}}"""
        ))
        bridge.showNudge(payload("noVideo"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, content.childCount)
        val sdkInstance = SdkInstanceManager.getInstance("noVideo")!!
        assertNotNull(InAppInstanceProvider.getDeliveryLoggerForInstance(sdkInstance).getStats("nv")!!.reasons["IMP_VIEW_FLR"])
    }
}

/*
 * Checks in-app layout arithmetic and display rules below the bridge, on a 1080x1920 px screen
 * with a 24 px status bar, a 48 px navigation bar and density 3. The dimension helpers, and a
 * NudgeBuilder over a minimal native payload, are called directly; their pixel results trace back
 * to the percentage margins of style. The Evaluator's eligibility check is called directly with a
 * hand-built campaign and global state. The last part goes through the bridge and shows that the
 * screen rule compares against the current activity's class name.
 */
package com.moengage

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.content.res.Configuration
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.core.internal.remote.MarketingServer
import com.moengage.inapp.internal.Evaluator
import com.moengage.inapp.internal.engine.builder.nudges.NudgeBuilder
import com.moengage.inapp.internal.engine.utils.getFullScreenViewDimension
import com.moengage.inapp.internal.engine.utils.getStyleDimensionsToExclude
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.Background
import com.moengage.inapp.internal.model.Border
import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.internal.model.InAppGlobalState
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.Spacing
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.EvaluationStatusCode
import com.moengage.inapp.internal.model.enums.InAppType
import com.moengage.inapp.internal.model.enums.ScreenOrientation
import com.moengage.inapp.internal.model.meta.CampaignMeta
import com.moengage.inapp.internal.model.meta.DisplayControl
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.meta.Rules
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.model.CampaignContext
import com.moengage.inapp.model.enums.InAppPosition
import com.moengage.react.MoEReactBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val sdkInstance = SdkInstance(InstanceMeta("rules"))
    /**
     * The screen size comes first, then the status bar and navigation bar heights. The expected
     * values below add 24 on the top side and 48 on the bottom side.
     */
    private val viewCreationMeta = ViewCreationMeta(ViewDimension(1080, 1920), 24, 48)

    /**
     * Every container is 80 wide with height -2. Its margins are 5 left, 5 right, 10 top and 0
     * bottom, as percentages of the screen: 5% of 1080 is 54, and 10% of 1920 is 192.
     */
    private fun style(displaySize: DisplaySize, background: Background? = null, border: Border? = null) =
        ContainerStyle(80.0, -2.0, Margin(5.0, 5.0, 10.0, 0.0), displaySize, background, border)

    /**
     * Wraps one widgetless container, at density 3 and the given position, in a NudgeBuilder. Only
     * its layout helpers are called; nothing is shown.
     */
    private fun builder(position: InAppPosition, style: ContainerStyle) = NudgeBuilder(
        WidgetBuilderMeta(
            app, sdkInstance,
            NativeCampaignPayload("c", "n", CampaignContext(emptyMap()), InAppContainer(1, style, emptyList()), position),
            3f, viewCreationMeta
        )
    )

    @Test
    fun dimensionAndMarginMath() {
        val style = style(DisplaySize.FULLSCREEN)
        // The width is 1080 less 54 on each side, 972. The height works out as 1920 less the 192
        // top margin and the 24 px status bar, 1704.
        assertEquals(ViewDimension(972, 1704), getFullScreenViewDimension(viewCreationMeta, style))
        val border = Border(2.0, 4.0, 0)
        val withBackground = InAppContainer(1, style(DisplaySize.MINIMISED, Background(0, null), border), emptyList())
        val withoutBackground = InAppContainer(1, style(DisplaySize.MINIMISED, null, border), emptyList())
        // Only the container with a background has its border excluded. The 13 and 12 work out as
        // 12 px of border at density 3 plus the passed 1 and 0. Without a background the result is
        // 0, 0, although the border is the same.
        assertEquals(ViewDimension(13, 12), getStyleDimensionsToExclude(withBackground, ViewDimension(1, 0), 3f))
        assertEquals(ViewDimension(0, 0), getStyleDimensionsToExclude(withoutBackground, ViewDimension(0, 0), 3f))

        val margin = Margin(5.0, 5.0, 10.0, 1.0)
        // TOP adds the 24 px status bar to the 192 px top margin, giving 216; the 1% bottom margin
        // of 19.2 px is kept as 19. BOTTOM_LEFT leaves the top at 192 and adds the 48 px
        // navigation bar to the bottom, giving 67. ANY has no placement and throws.
        assertEquals(Spacing(54, 54, 216, 19), builder(InAppPosition.TOP, style).transformMarginForInAppPosition(margin, InAppPosition.TOP))
        assertEquals(Spacing(54, 54, 192, 67), builder(InAppPosition.TOP, style).transformMarginForInAppPosition(margin, InAppPosition.BOTTOM_LEFT))
        assertThrows(CouldNotCreateViewException::class.java) {
            builder(InAppPosition.ANY, style).transformMarginForInAppPosition(margin, InAppPosition.ANY)
        }
    }

    @Test
    fun fullScreenContainerTakesTheFullScreenSizeAtTheTop() {
        // This ViewDimension is overwritten in place with the full-screen size, as the later
        // assert on the same object shows.
        val dimension = ViewDimension(864, 300)
        val container = RelativeLayout(app)
        // The builder's position is BOTTOM, yet a FULLSCREEN container gets: the 972 px width, a
        // height matching its parent, a top margin of 192 plus the status bar, and the navigation
        // bar's 48 as its bottom margin.
        builder(InAppPosition.BOTTOM, style(DisplaySize.FULLSCREEN)).setPrimaryContainerDimensions(container, style(DisplaySize.FULLSCREEN), dimension)
        val params = container.layoutParams as FrameLayout.LayoutParams
        assertEquals(ViewDimension(972, 1704), dimension)
        assertEquals(listOf(972, FrameLayout.LayoutParams.MATCH_PARENT, 192 + 24, 48), listOf(params.width, params.height, params.topMargin, params.bottomMargin))
        // A MINIMISED container at ANY throws instead of being sized.
        assertThrows(CouldNotCreateViewException::class.java) {
            builder(InAppPosition.ANY, style(DisplaySize.MINIMISED)).setPrimaryContainerDimensions(container, style(DisplaySize.MINIMISED), dimension)
        }
    }

    @Test
    fun displayEligibility() {
        val evaluator = Evaluator(sdkInstance)
        // Builds a NATIVE campaign at TOP whose rules carry an optional screen name and a set of
        // contexts. It is portrait-only unless told otherwise.
        fun campaign(screen: String? = null, contexts: Set<String> = emptySet(), orientations: Set<ScreenOrientation> = setOf(ScreenOrientation.PORTRAIT)) =
            InAppCampaign(CampaignMeta("c", "n", InAppType.NATIVE, InAppPosition.TOP, DisplayControl(-1, Rules(screen, contexts)), orientations))
        // Asks the Evaluator about the campaign on screen Main, with InAppGlobalState(60,
        // lastShow, 1000), in the given orientation.
        fun status(campaign: InAppCampaign, context: Set<String> = emptySet(), lastShow: Long = 0, orientation: Int = Configuration.ORIENTATION_PORTRAIT) =
            evaluator.isCampaignEligibleForDisplay(campaign, context, "Main", InAppGlobalState(60, lastShow, 1000), orientation, true)

        // The screen matches Main and the campaign's context sale is in the given set. The extra
        // home context does not stop it.
        assertEquals(EvaluationStatusCode.SUCCESS, status(campaign("Main", setOf("sale")), setOf("sale", "home")))
        // Cart is not the current screen Main. A campaign with no screen and no contexts passes
        // those rules, as the last SUCCESS shows.
        assertEquals(EvaluationStatusCode.INVALID_SCREEN, status(campaign("Cart")))
        assertEquals(EvaluationStatusCode.INVALID_CONTEXT, status(campaign(contexts = setOf("sale")), setOf("home")))
        assertEquals(EvaluationStatusCode.INVALID_ORIENTATION, status(campaign(), orientation = Configuration.ORIENTATION_LANDSCAPE))
        // This is the delay boundary: a last show at 940 plus 60 reaches exactly 1000 and passes,
        // while 941 gives 1001 and is held back.
        assertEquals(EvaluationStatusCode.GLOBAL_DELAY, status(campaign(), lastShow = 941))
        assertEquals(EvaluationStatusCode.SUCCESS, status(campaign(), lastShow = 940))

        // through the bridge, before any nudge: the screen rule reads the bridge's current activity
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bridge = MoEReactBridge(ReactApplicationContext(app).apply { onHostResume(activity) })
        val payload = """{"accountMeta":{"appId":"screens"},"data":{}}"""
        bridge.initialize(payload)
        // Adds two self-handled campaigns: one whose screen name is the activity's class name, and
        // one naming Cart. Only the first comes back.
        for ((id, screen) in listOf("here" to Activity::class.java.name, "elsewhere" to "Cart")) {
            MarketingServer.addCampaign("screens", JSONObject("""{"campaignId":"$id","inAppType":"SELF_HANDLED","customPayload":"{}",
                "displayControl":{"rules":{"screenName":"$screen"}}}"""))
        }
        val result = mutableListOf<String>()
        // The result is read only after the main looper is idled. single() fails if the promise
        // resolved more than once or not at all.
        bridge.getSelfHandledInApps(payload, PromiseImpl({ result.add(it[0] as String) }, null))
        shadowOf(Looper.getMainLooper()).idle()
        val campaigns = JSONObject(result.single()).getJSONObject("data").getJSONArray("campaigns")
        assertEquals(listOf("here"), (0 until campaigns.length()).map { campaigns.getJSONObject(it).getJSONObject("campaignData").getString("campaignId") })
    }
}

/*
 * Robolectric tests of how ads fit around analysis and purchase. They check that an interstitial
 * starts only after a structured analysis result, that buying ad-free removes the banner and
 * interstitials, and that the rewarded controller gives one reward and then reports itself
 * unavailable. Each test starts MainActivity through startApp, drives its Compose screen through
 * showActivity, and reads started activities and the latest toast from Robolectric shadows to see
 * whether an ad was opened.
 */
package com.lordavan.labelscanner

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.android.gms.ads.AdActivity
import com.lordavan.labelscanner.ads.RewardedController
import com.lordavan.labelscanner.standin.AiProxyServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * The endpoint is set through a system property before each analysis, so one test can switch
     * between a working server, one that returns unusable text and a closed port. The field is
     * cleared first so that inputs never pile up.
     */
    private fun SkikoComposeUiTest.analyze(endpoint: String, text: String, shows: String) {
        System.setProperty("labelscan.ai.endpoint", endpoint)
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput(text)
        onNodeWithText("Analyze").performClick()
        awaitText(shows, substring = true)
    }

    /**
     * Takes the next started activity from the shadow's queue, so a second call returns null
     * unless another activity was started in between.
     */
    private fun MainActivity.startedAd() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun interstitialFollowsOnlyAStructuredResult() {
        // Port 0 lets the system choose a free port. Every path gets a 200 reply whose text holds
        // no analysis, and the app is expected to show "Couldn't structure the response" for it.
        val rawServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write("""{"text":"Sorry, no idea."}""".toByteArray()) } }
            start()
        }
        AiProxyServer().use { ai ->
            val activity = startApp()
            showActivity(activity) {
                analyze(ai.endpoint, "sugar", "Safety check")
                // An AdActivity start right after the good result means an interstitial was shown.
                assertEquals(AdActivity::class.java.name, activity.startedAd())
                analyze("http://127.0.0.1:${rawServer.address.port}/", "sugar", "Couldn't structure the response")
                analyze("http://127.0.0.1:1/", "sugar", "Couldn't reach the AI")
                // startedAd already consumed the first entry, so null here means neither the
                // unstructured reply nor the unreachable port started an ad.
                assertNull(activity.startedAd())
            }
        }
        rawServer.stop(0)
    }

    @Test
    fun goAdFreeRemovesBannerAndInterstitials() {
        AiProxyServer().use { ai ->
            val activity = startApp()
            showActivity(activity) {
                // Dismissing the purchase dialog with "Not now" changes nothing: the dialog is
                // gone and the banner, found by its "Test ad" content description, is still there.
                onNodeWithText("$2.99 once → ad-free").performClick()
                onNodeWithText("Not now").performClick()
                onNodeWithText("Remove ads — $2.99, one time").assertDoesNotExist()
                onNodeWithContentDescription("Test ad", substring = true).assertExists()

                // This time the purchase goes through: the label becomes "Ad-free ✓", a toast
                // confirms it, the banner disappears, and a later good analysis no longer starts
                // an interstitial.
                onNodeWithText("Go ad-free").performClick()
                onNodeWithText("Buy $2.99").performClick()
                awaitText("Ad-free ✓")
                assertEquals("Ads removed — thank you!", ShadowToast.getTextOfLatestToast())
                onNodeWithContentDescription("Test ad", substring = true).assertDoesNotExist()
                analyze(ai.endpoint, "sugar", "Safety check")
                assertNull(activity.startedAd())
                // Tapping the entry again after buying shows a different toast and does not start
                // a new purchase.
                onNodeWithText("Removed").performClick()
                assertEquals("Ads are already removed — thank you!", ShadowToast.getTextOfLatestToast())
            }
        }
    }

    @Test
    fun rewardedAdRewardsOnceThenIsUnavailableUntilTheNextLoads() {
        val activity = startApp()
        val outcomes = mutableListOf<String>()
        // The first call finds an ad already loaded by the time the activity was set up, and its
        // reward callback runs. show clears the ad before it starts reloading, so the second call
        // right after it gets onUnavailable.
        RewardedController.show(activity, { outcomes += "reward" }, { outcomes += "unavailable" })
        RewardedController.show(activity, { outcomes += "reward" }, { outcomes += "unavailable" })
        // AdGate turns the unavailable case into false and also shows the not-ready toast through
        // AdNotReadyAction.
        AdGate.show(activity) { outcomes += "gate $it" }
        assertEquals(listOf("reward", "unavailable", "gate false"), outcomes)
        assertEquals("Ad not ready yet — try again in a moment", ShadowToast.getTextOfLatestToast())
        // The first, rewarded show is the one that started AdActivity.
        assertEquals(AdActivity::class.java.name, activity.startedAd())
    }
}

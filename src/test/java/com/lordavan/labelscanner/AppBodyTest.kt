/*
 * Renders AppBody directly, outside MainActivity's own setContent, with every state holder it
 * needs created by the test. It then walks one path: turn on a profile switch, analyse, unlock the
 * detailed label through a rewarded ad, expand the ingredient notes and remove ads. AppBody is
 * called with the activity as its receiver, which is why the call sits inside with(activity).
 */
package com.lordavan.labelscanner

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.android.gms.ads.AdActivity
import com.lordavan.labelscanner.standin.AiProxyServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppBodyTest {
    @Test
    fun appBodyAnalyzesAndUnlocksDetailThroughRewardedAds() {
        AiProxyServer().use { ai ->
            System.setProperty("labelscan.ai.endpoint", ai.endpoint)
            val activity = startApp()
            showScreen({
                // Providing the activity as LocalContext means any context read inside AppBody
                // gets this MainActivity rather than the test host's context.
                CompositionLocalProvider(LocalContext provides activity) {
                    AppTheme {
                        val scope = rememberCoroutineScope()
                        val ocrRunning = remember { mutableStateOf(false) }
                        // Both launchers ignore their results because this test never takes or
                        // picks a photo; they exist only because AppBody requires them as
                        // arguments.
                        val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) {}
                        val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) {}
                        with(activity) {
                            // Every state holder starts empty: no photo uri, empty text, the
                            // profile loaded from preferences, Result.None, and both trailing
                            // flags false.
                            AppBody(
                                PaddingValues(), rememberScrollState(), ocrRunning, activity, camera, remember { mutableStateOf<Uri?>(null) },
                                gallery, remember { mutableStateOf("") }, remember { mutableStateOf(loadProfile(activity)) },
                                remember { mutableStateOf<MainActivity.Result?>(MainActivity.Result.None) }, scope, activity,
                                remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
                            )
                        }
                    }
                }
            }) {
                onNodeWithText("Know what's really in it — in seconds").assertExists()
                switchOf("Vegan").performClick()
                // The switch writes to the "label_profile" preferences at once, before any
                // analysis runs.
                assertTrue(activity.getSharedPreferences("label_profile", 0).getBoolean("vegan", false))
                onNode(hasSetTextAction()).performTextInput("sugar, whey, honey")
                onNodeWithText("Analyze").performClick()
                // "See detailed label" appears only together with a result, so waiting for it also
                // waits for the analysis to finish.
                awaitText("See detailed label")
                onNodeWithText("AVOID").assertExists()

                onNodeWithText("See detailed label").performClick()
                // Under Robolectric the rewarded ad is shown and rewarded straight away, which
                // unlocks the list of three ingredients.
                awaitText("Ingredients explained (3)")
                // By this point an ad activity has been started.
                assertEquals(AdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
                onNodeWithText("Ingredients explained (3)").performClick()
                // The ingredient notes appear only after the header is clicked.
                awaitText("A dairy product.", substring = true)

                // After one click and an idle wait, both the button and the banner are gone.
                onNodeWithText("Remove ads").performClick()
                waitForIdle()
                onNodeWithText("Remove ads").assertDoesNotExist()
                onNodeWithContentDescription("Test ad", substring = true).assertDoesNotExist()
            }
        }
    }
}

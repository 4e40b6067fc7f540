@file:OptIn(ExperimentalTestApi::class, InternalTestApi::class, InternalComposeUiApi::class)

package com.lordavan.labelscanner

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.InternalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.runInternalSkikoComposeUiTest
import androidx.compose.ui.unit.Density
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the launcher does; the update check goes to updateUrl (by default a closed port). */
fun startApp(updateUrl: String = "http://127.0.0.1:1/latest.json"): MainActivity {
    // This is a JVM-wide system property, so it stays set for later startApp calls and tests in
    // the same run until it is overwritten.
    System.setProperty("labelscan.update.url", updateUrl)
    // setup() takes the activity through create, start and resume, as a launch would.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Renders content as the phone would: composition and the coroutines of rememberCoroutineScope
 * run on the main thread.
 */
fun showScreen(content: @Composable () -> Unit, block: suspend SkikoComposeUiTest.() -> Unit) =
    runInternalSkikoComposeUiTest(420, 2400, Density(1f), EmptyCoroutineContext, EmptyCoroutineContext, 60.seconds, null, StandardTestDispatcher()) {
        setContent(content)
        block()
    }

/**
 * composeContent stays null until the activity calls setContent, so a missing call fails here with
 * a message.
 */
fun showActivity(activity: MainActivity, block: suspend SkikoComposeUiTest.() -> Unit) =
    showScreen(checkNotNull(activity.composeContent) { "setContent was not called" }, block)

/** Waits for a text, running what the main looper has queued meanwhile (ad loads, installer hand-off). */
fun SkikoComposeUiTest.awaitText(text: String, substring: Boolean = false) = waitUntil(timeoutMillis = 20_000) {
    // Robolectric's main looper is paused, so posted work runs only when it is idled here; without
    // this the awaited text could never appear.
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}

/**
 * This order must match the switches on screen, because switchOf picks by index; an unknown label
 * gives index -1 and fails.
 */
val switchLabels = listOf("Halal", "Vegetarian", "Vegan", "Gluten-free", "Nut allergy", "Dairy allergy", "Pork-free")

/** The profile switch beside a label; the rows' semantics are not merged, so it is found by its place. */
fun SkikoComposeUiTest.switchOf(label: String): SemanticsNodeInteraction = onAllNodes(isToggleable())[switchLabels.indexOf(label)]

/** A PNG of the text in black on white, as a camera would see a label. */
fun picture(text: String): ByteArray {
    // A 1000x140 image fits one line of 48-point text on a baseline at y 90. An empty text leaves
    // it plain white.
    val image = BufferedImage(1000, 140, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = Color.WHITE
        fillRect(0, 0, image.width, image.height)
        color = Color.BLACK
        font = Font(Font.SANS_SERIF, Font.PLAIN, 48)
        setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        drawString(text, 30, 90)
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/*
 * Starts the app as a user would and checks the first screen: the main controls, every profile
 * switch, the text field and the banner are present, and no update prompt is shown. It then saves
 * a PNG of the screen. An UpdateServer answers the update check, and the test waits until that
 * server has served at least once, so the missing "Update" text reflects the server's answer and
 * not a check still in progress.
 */
package com.lordavan.labelscanner

import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import com.lordavan.labelscanner.standin.AiProxyServer
import com.lordavan.labelscanner.standin.UpdateServer
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** The start: README's start command runs this and keeps the screen it shows. */
    @Test
    fun startShowsMainScreen() {
        AiProxyServer().use { ai ->
            UpdateServer(1, "1.0", "", false, ByteArray(0)).use { updates ->
                System.setProperty("labelscan.ai.endpoint", ai.endpoint)
                showActivity(startApp(updates.latestUrl)) {
                    // The update check finishes in the background, so the wait is capped at 20
                    // seconds; waitForIdle then lets the screen settle on the result.
                    waitUntil(timeoutMillis = 20_000) { updates.served > 0 }
                    waitForIdle()
                    listOf(
                        "LabelScan", "Scan with camera", "Use a photo", "Halal", "Vegetarian", "Vegan", "Gluten-free",
                        "Nut allergy", "Dairy allergy", "Pork-free", "Analyze", "Scan a product to decode its ingredients",
                    ).forEach { onNodeWithText(it).assertExists() }
                    onNode(hasSetTextAction()).assertExists()
                    onNodeWithContentDescription("Test ad", substring = true).assertExists()
                    onNodeWithText("Update", substring = true).assertDoesNotExist()

                    // Captures the whole root as a Skia bitmap and encodes it as PNG. The output
                    // path comes from the labelscan.screenshot property and defaults to
                    // target/screen.png; missing parent directories are created first.
                    val png = Image.makeFromBitmap(onRoot().captureToImage().asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)!!.bytes
                    File(System.getProperty("labelscan.screenshot", "target/screen.png")).apply { parentFile.mkdirs() }.writeBytes(png)
                }
            }
        }
    }
}

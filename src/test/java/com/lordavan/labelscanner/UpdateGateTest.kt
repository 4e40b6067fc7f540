/*
 * Checks the app's update gate under Robolectric against a local UpdateServer, and each test
 * starts the app with that server's latest.json URL. An optional update must show a dialog over
 * the app, and its Update button must lead to an install intent that carries the served APK. A
 * mandatory update must hide the app. UpdateChecker.check is also called directly and must give
 * null both for version code 1 and for an unreachable address.
 */
package com.lordavan.labelscanner

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lordavan.labelscanner.standin.UpdateServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class UpdateGateTest {
    /**
     * Byte i holds i mod 256 as a signed byte, so index 300 holds 44, and a truncated, shifted or
     * reordered copy fails the later byte comparison.
     */
    private val apk = ByteArray(4096) { it.toByte() }

    @Test
    fun optionalUpdateShowsOverTheAppAndUpdateHandsTheApkToTheInstaller() {
        UpdateServer(2, "1.1", "Faster scans", false, apk).use { server ->
            val activity = startApp(server.latestUrl)
            showActivity(activity) {
                awaitText("Update Available")
                onNodeWithText("A new version (1.1) is available.").assertExists()
                onNodeWithText("Faster scans").assertExists()
                onNodeWithText("LabelScan").assertExists()

                onNodeWithText("Update").performClick()
                var install: Intent? = null
                // Each poll idles the main looper so that posted download and UI work can run,
                // then takes the next started activity, which nextStartedActivity removes from the
                // shadow's queue.
                waitUntil(timeoutMillis = 20_000) {
                    shadowOf(android.os.Looper.getMainLooper()).idle()
                    install = shadowOf(activity).nextStartedActivity
                    install != null
                }
                assertEquals(Intent.ACTION_VIEW, install!!.action)
                assertEquals("application/vnd.android.package-archive", install!!.type)
                assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
                // Reading the URI back through the content resolver checks that the installer gets
                // the full served APK.
                assertArrayEquals(apk, activity.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() })

                onNodeWithText("Later").performClick()
                onNodeWithText("Update Available").assertDoesNotExist()
                onNodeWithText("LabelScan").assertExists()
            }
        }
    }

    @Test
    fun mandatoryUpdateHidesTheApp() {
        UpdateServer(5, "2.0", "", true, apk).use { server ->
            showActivity(startApp(server.latestUrl)) {
                awaitText("Update Required")
                onNodeWithText("This update is required to continue.").assertExists()
                // A mandatory update offers no Later button, and the app's screen does not show
                // beneath it.
                onNodeWithText("Later").assertDoesNotExist()
                onNodeWithText("LabelScan").assertDoesNotExist()
            }
        }
    }

    @Test
    fun sameVersionOrNoServerOffersNothing() {
        UpdateServer(1, "1.0", "", true, apk).use { server ->
            val activity = startApp(server.latestUrl)
            assertNull(runBlocking { UpdateChecker.check(activity) })
            // With the URL pointed at port 1 on loopback, where no server runs here, an
            // unreachable server must also give null rather than throw.
            System.setProperty("labelscan.update.url", "http://127.0.0.1:1/latest.json")
            assertNull(runBlocking { UpdateChecker.check(activity) })
        }
    }
}

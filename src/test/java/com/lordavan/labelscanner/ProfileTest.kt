/*
 * Checks that profile switches survive a fresh start of MainActivity, and that buildPrompt lists
 * exactly the switches that are on, in screen order.
 */
package com.lordavan.labelscanner

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun switchesAreSavedAndShownOnTheNextStart() {
        // The first activity is never finished; the second one reads the saved switches when it
        // starts.
        showActivity(startApp()) {
            switchOf("Halal").performClick()
            switchOf("Nut allergy").performClick()
        }
        val next = startApp()
        showActivity(next) {
            // switchOf finds each switch by its position in switchLabels, so this check depends on
            // the screen showing the switches in that order.
            switchLabels.forEach { if (it == "Halal" || it == "Nut allergy") switchOf(it).assertIsOn() else switchOf(it).assertIsOff() }
        }
        val prompt = buildPrompt("peanuts", loadProfile(next))
        // Only the lines starting with a dash before "INGREDIENTS" belong to the profile. Each
        // line is cut at " (" so that only the names are compared, in their listed order.
        assertEquals(listOf("- Halal", "- Nut allergy"), prompt.substringBefore("INGREDIENTS").lines().filter { it.startsWith("- ") }.map { it.substringBefore(" (") })
        // An empty Profile produces the fallback sentence instead of a list.
        assertTrue(buildPrompt("peanuts", MainActivity.Profile()).contains("has not set any specific diet requirements"))
    }
}

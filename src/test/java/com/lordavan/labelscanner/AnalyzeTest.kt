/*
 * Robolectric tests of the analysis flow. The profile shapes both the prompt and the verdict
 * shown; blank input never reaches the server; a failed request offers a working retry; and a
 * service error without a body keeps its status code in the message. parseAnalysis and
 * extractJsonObject are also checked against fenced, incomplete and empty model output. The UI
 * tests set the endpoint property, start MainActivity and drive its Compose content, and
 * AiProxyServer exposes the prompts it received so the tests can check what was sent.
 */
package com.lordavan.labelscanner

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lordavan.labelscanner.standin.AiProxyServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AnalyzeTest {
    @Test
    fun analyzeShowsVerdictForTheProfile() {
        AiProxyServer().use { ai ->
            System.setProperty("labelscan.ai.endpoint", ai.endpoint)
            showActivity(startApp()) {
                // Halal is switched on before analysing, so the prompt carries a "- Halal (" line,
                // which the last assertion checks.
                switchOf("Halal").performClick()
                onNode(hasSetTextAction()).performTextInput("Ingredients: sugar, pork gelatin, whey")
                onNodeWithText("Analyze").performClick()
                awaitText("Safety check")
                onNodeWithText("AVOID").assertExists()
                onNodeWithText("Halal: pork gelatin").assertExists()
                // "AVOID ✕" can match more than one node, so the test only requires at least one;
                // onNodeWithText would fail on several matches.
                assertTrue(onAllNodesWithText("AVOID ✕").fetchSemanticsNodes().isNotEmpty())
                onNodeWithText("Not for you: contains pork gelatin.").assertExists()
                assertTrue(ai.prompts.single().contains("- Halal ("))
            }
        }
    }

    @Test
    fun blankFieldAsksForIngredientsWithoutARequest() {
        AiProxyServer().use { ai ->
            System.setProperty("labelscan.ai.endpoint", ai.endpoint)
            showActivity(startApp()) {
                // Spaces and newlines alone count as blank: the app must ask for ingredients and
                // send nothing, which is why prompts stays empty.
                onNode(hasSetTextAction()).performTextInput("  \n ")
                onNodeWithText("Analyze").performClick()
                awaitText("Add some ingredients first", substring = true)
                assertEquals(0, ai.prompts.size)
            }
        }
    }

    @Test
    fun failedRequestShowsErrorAndTryAgainRunsIt() {
        // Binding port 0 and then closing the socket yields a port with nothing listening, so the
        // first request cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("labelscan.ai.endpoint", "http://127.0.0.1:$closedPort/appai/api/generate")
        AiProxyServer().use { ai ->
            showActivity(startApp()) {
                onNode(hasSetTextAction()).performTextInput("wheat flour, peanuts")
                onNodeWithText("Analyze").performClick()
                awaitText("Couldn't reach the AI", substring = true)
                // The property is changed before Try again is clicked, so the test passes only if
                // the retry reads the endpoint again instead of reusing the first one.
                System.setProperty("labelscan.ai.endpoint", ai.endpoint)
                onNodeWithText("Try again").performClick()
                awaitText("Safety check")
                // With no profile switch on, these ingredients come back as OK FOR YOU.
                onNodeWithText("OK FOR YOU").assertExists()
            }
        }
    }

    @Test
    fun serviceErrorWithoutBodyCarriesItsStatus() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 sends the 503 with no body, so the expected message ends right after the
        // colon and space.
        server.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        server.start()
        try {
            System.setProperty("labelscan.ai.endpoint", "http://127.0.0.1:${server.address.port}/")
            // generate is a suspend function; runBlocking calls it directly without any UI, and
            // the failure comes out as a RuntimeException.
            val error = assertThrows(RuntimeException::class.java) { runBlocking { AiClient.generate("sugar") } }
            assertEquals("AI service error (503): ", error.message)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun parseRules() {
        // This body exercises the parser's rules. A flag without a level gets "caution". A flag
        // without a label, and a bare number, are dropped. An ingredient with an empty name is
        // dropped. Braces inside the summary string are kept as they are.
        val body = """{"verdict":"avoid","summary":"s {x}","flags":[{"label":"Pork"},{"level":"ok"},3],"ingredients_explained":[{"name":"","note":"n"},{"name":"lard","note":"pig fat"}]}"""
        val fenced = parseAnalysis("```json\n$body\n```")!!
        assertEquals(listOf(MainActivity.FlagItem("Pork", "caution")), fenced.flags)
        assertEquals(listOf(MainActivity.IngredientNote("lard", "pig fat")), fenced.ingredients)
        assertEquals("s {x}", fenced.summary)
        // The scan keeps track of quotes and escapes, so the brace and the escaped quote inside
        // the value of "a" do not end the object, and the text after the object is ignored.
        assertEquals("""{"a":"}\"{"}""", extractJsonObject("""Here: {"a":"}\"{"} and more"""))
        // An object whose braces never balance gives null, not a partial string.
        assertNull(extractJsonObject("""{"verdict":"ok","flags":[{"""))
        // An object whose verdict and summary are empty and whose lists are empty counts as no
        // analysis.
        assertNull(parseAnalysis("""{"verdict":"","summary":"","flags":[],"ingredients_explained":[]}"""))
        assertNull(parseAnalysis("no json here"))
        // A missing verdict becomes caution as long as a summary is present.
        assertEquals("caution", parseAnalysis("""{"summary":"x"}""")!!.verdict)
    }
}

// Stand-in for the shared AI proxy behind AiClient (a server that can't be had here): an HTTP server on
// 127.0.0.1 that reads the requirements and the ingredients out of buildPrompt's prompt and answers the analysis
// JSON that the prompt asks for, worked out from a small keyword table.
package com.lordavan.labelscanner.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class AiProxyServer(port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Every prompt that reached the server, oldest first. */
    val prompts: MutableList<String> = CopyOnWriteArrayList()

    val endpoint get() = "http://127.0.0.1:${server.address.port}/appai/api/generate"

    init {
        server.createContext("/appai/api/generate") { exchange ->
            if (exchange.requestMethod != "POST" || exchange.requestHeaders.getFirst("x-app-key").isNullOrBlank()) {
                exchange.reply(401, JSONObject().put("error", "missing app key").toString().toByteArray())
            } else {
                val prompt = JSONObject(exchange.requestBody.bufferedReader().readText()).getString("prompt")
                prompts += prompt
                exchange.reply(200, JSONObject().put("text", analyse(prompt).toString()).toString().toByteArray())
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private class Entry(val words: List<String>, val note: String, val breaks: List<String>, val doubts: List<String> = emptyList(), val health: String? = null)

    private val table = listOf(
        Entry(listOf("pork", "lard", "bacon", "ham"), "Comes from pigs.", listOf("Halal", "Pork-free", "Vegetarian", "Vegan")),
        Entry(listOf("gelatin"), "Animal collagen, often from pork or beef.", listOf("Vegetarian", "Vegan"), listOf("Halal", "Pork-free")),
        Entry(listOf("rennet"), "A cheese-making enzyme, usually from calves.", listOf("Vegetarian", "Vegan"), listOf("Halal")),
        Entry(listOf("alcohol", "wine", "rum", "beer", "ethanol"), "Alcohol, or made with it.", listOf("Halal")),
        Entry(listOf("milk", "whey", "casein", "butter", "lactose", "cream", "cheese"), "A dairy product.", listOf("Dairy allergy", "Vegan")),
        Entry(listOf("peanut", "almond", "hazelnut", "cashew", "walnut", "pistachio", "pecan"), "A peanut or tree nut.", listOf("Nut allergy")),
        Entry(listOf("wheat", "barley", "rye", "malt"), "A gluten grain.", listOf("Gluten-free")),
        Entry(listOf("egg", "honey"), "An animal product.", listOf("Vegan")),
        Entry(listOf("sugar", "syrup", "dextrose"), "Added sugar.", emptyList(), health = "High in added sugar"),
        Entry(listOf("e1", "e2", "e3", "e4", "e5", "e6", "aspartame", "colour", "color", "diglycerides"), "An additive whose source may be animal or plant.", emptyList(), listOf("Halal", "Vegetarian", "Vegan"), "Contains additives"),
    )

    private fun analyse(prompt: String): JSONObject {
        val requirements = prompt.substringAfter("requirements (check the label against EACH of these):\n", "")
            .substringBefore("\n\n").lines().filter { it.startsWith("- ") }.map { it.removePrefix("- ").substringBefore(" (") }
        val items = prompt.substringAfter("INGREDIENTS / PRODUCT:\n").substringBefore("\n\nReturn STRICT JSON")
            .replace(Regex("(?i)ingredients\\s*:"), "").split(',', ';', '\n', '(', ')').map { it.trim().trimEnd('.') }.filter { it.isNotEmpty() }
        val found = items.associateWith { item ->
            val words = item.lowercase().split(Regex("[^a-z0-9]+"))
            table.filter { e -> e.words.any { w -> words.any { it.startsWith(w) } } }
        }.filterValues { it.isNotEmpty() }

        val flags = JSONArray()
        val levels = mutableListOf<String>()
        fun flag(label: String, level: String) {
            flags.put(JSONObject().put("label", label).put("level", level)); levels += level
        }
        val conflicts = mutableListOf<String>()
        for (requirement in requirements) {
            val breaking = found.filterValues { entries -> entries.any { requirement in it.breaks } }.keys
            val doubtful = found.filterValues { entries -> entries.any { requirement in it.doubts } }.keys - breaking
            when {
                breaking.isNotEmpty() -> flag("$requirement: ${breaking.joinToString()}", "avoid").also { conflicts += breaking }
                doubtful.isNotEmpty() -> flag("$requirement: check ${doubtful.joinToString()}", "caution")
                else -> flag(requirement, "ok")
            }
        }
        found.values.flatten().mapNotNull { it.health }.distinct().forEach { flag(it, "caution") }

        val verdict = if ("avoid" in levels) "avoid" else if ("caution" in levels) "caution" else "ok"
        val summary = when (verdict) {
            "avoid" -> "Not for you: contains ${conflicts.distinct().joinToString()}."
            "caution" -> "Probably fine, but check the flagged ingredients."
            else -> if (requirements.isEmpty()) "No concerns found in these ingredients." else "Fits your diet."
        }
        val notes = JSONArray()
        found.forEach { (item, entries) -> notes.put(JSONObject().put("name", item).put("note", entries.joinToString(" ") { it.note })) }
        return JSONObject().put("verdict", verdict).put("summary", summary).put("flags", flags).put("ingredients_explained", notes)
    }
}

internal fun HttpExchange.reply(code: Int, body: ByteArray) {
    sendResponseHeaders(code, body.size.toLong())
    responseBody.use { it.write(body) }
}

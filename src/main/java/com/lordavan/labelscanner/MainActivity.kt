package com.lordavan.labelscanner

import android.content.Context
import android.net.Uri

import com.lordavan.labelscanner.MainActivity.Analysis
import com.lordavan.labelscanner.MainActivity.FlagItem
import com.lordavan.labelscanner.MainActivity.IngredientNote
import com.lordavan.labelscanner.MainActivity.Profile
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import kotlinx.coroutines.tasks.await

import org.json.JSONObject

// ----- ML Kit on-device OCR -----
suspend fun extractText(ctx: Context, uri: Uri): String {
    // Any OCR failure, including a uri that cannot be opened, yields an empty string instead of
    // throwing.
    return try {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val image = InputImage.fromFilePath(ctx, uri)
        recognizer.process(image).await().text.trim()
    } catch (e: Exception) {
        ""
    }
}

// ----- Profile persistence -----
private const val PREFS = "label_profile"
/**
 * Missing keys default to false, so a first run loads a profile with every requirement off.
 */
fun loadProfile(ctx: Context): Profile {
    val p = ctx.getSharedPreferences(PREFS, 0)
    return Profile(
        p.getBoolean("halal", false), p.getBoolean("vegetarian", false),
        p.getBoolean("vegan", false), p.getBoolean("glutenFree", false),
        p.getBoolean("nutAllergy", false), p.getBoolean("dairyAllergy", false),
        p.getBoolean("porkFree", false)
    )
}
/**
 * Keys must match those read in loadProfile; apply() commits asynchronously.
 */
fun saveProfile(ctx: Context, profile: Profile) = ctx.getSharedPreferences(PREFS, 0).edit().apply {
    putBoolean("halal", profile.halal); putBoolean("vegetarian", profile.vegetarian); putBoolean("vegan", profile.vegan)
    putBoolean("glutenFree", profile.glutenFree); putBoolean("nutAllergy", profile.nutAllergy)
    putBoolean("dairyAllergy", profile.dairyAllergy); putBoolean("porkFree", profile.porkFree)
}.apply()

// ----- Prompt + parsing -----
fun buildPrompt(ingredients: String, profile: Profile): String {
    // An empty list switches the prompt to a general health and additive read.
    val reqs = profile.activeLabels()
    val reqBlock = if (reqs.isEmpty())
        "The user has not set any specific diet requirements — give a general health/additive read."
    else "The user's diet requirements (check the label against EACH of these):\n" +
            reqs.joinToString("\n") { "- $it" }
    return """
You are a food-label analyst. A user scanned or typed a product's ingredient list / name.
Analyze it for halal status, allergens, additives, and overall health, in plain language.

$reqBlock

INGREDIENTS / PRODUCT:
$ingredients

Return STRICT JSON only (no markdown, no commentary) in EXACTLY this shape:
{
  "verdict": "ok|caution|avoid",
  "summary": "one short plain-language line",
  "flags": [ { "label": "Contains pork", "level": "avoid" } ],
  "ingredients_explained": [ { "name": "ingredient name", "note": "what it is / why it matters" } ]
}

Rules:
- "verdict" is the overall call given the user's requirements: "avoid" if any hard requirement is violated, "caution" if uncertain/borderline (e.g. ambiguous E-numbers, may-contain warnings, mono/diglycerides of unknown source), otherwise "ok".
- Each flag "level" is one of "ok", "caution", "avoid".
- Flag anything notable: pork/alcohol, allergens, hidden animal derivatives, gluten sources, high sugar/sodium, artificial colors/sweeteners, controversial additives.
- "ingredients_explained" should cover the meaningful ingredients (skip trivial ones like water/salt unless relevant). Keep notes to one sentence.
- If the input is too vague to analyze, set verdict "caution" and explain in summary.
""".trim()
}

/**
 * Returns null when no JSON object is found, parsing throws, or verdict, summary, flags and
 * ingredients all come back empty.
 */
fun parseAnalysis(raw: String): Analysis? {
    val json = extractJsonObject(raw) ?: return null
    return try {
        val o = JSONObject(json)
        val flags = mutableListOf<FlagItem>()
        val fa = o.optJSONArray("flags")
        if (fa != null) for (i in 0 until fa.length()) {
            // Non-object entries are skipped, entries without a label are dropped, and a missing
            // level becomes "caution".
            val it = fa.optJSONObject(i) ?: continue
            val label = it.optString("label").trim()
            if (label.isNotEmpty()) flags.add(FlagItem(label, it.optString("level", "caution").trim()))
        }
        val ing = mutableListOf<IngredientNote>()
        val ia = o.optJSONArray("ingredients_explained")
        if (ia != null) for (i in 0 until ia.length()) {
            val it = ia.optJSONObject(i) ?: continue
            val name = it.optString("name").trim()
            if (name.isNotEmpty()) ing.add(IngredientNote(name, it.optString("note").trim()))
        }
        // A missing verdict defaults to "caution", but an explicit empty string stays empty.
        val verdict = o.optString("verdict", "caution").trim()
        val summary = o.optString("summary").trim()
        if (verdict.isEmpty() && summary.isEmpty() && flags.isEmpty() && ing.isEmpty()) null
        else Analysis(verdict, summary, flags, ing)
    } catch (e: Exception) {
        null
    }
}

/** Pulls the FIRST balanced {...} object out of raw model output (handles markdown fences). */
fun extractJsonObject(raw: String): String? {
    var s = raw.trim()
    if (s.isEmpty()) return null
    // Strips a leading fence and an optional "json" tag, then cuts at the last closing fence.
    if (s.startsWith("```")) {
        var t = s.removePrefix("```")
        if (t.startsWith("json", ignoreCase = true)) t = t.substring(4)
        val e = t.lastIndexOf("```")
        if (e >= 0) t = t.substring(0, e)
        s = t.trim()
    }
    val start = s.indexOf('{')
    if (start < 0) return null
    // Quotes and backslash escapes are tracked so braces inside strings don't count; e.g.
    // {"a":"}"} is returned whole.
    var depth = 0; var inStr = false; var esc = false
    for (i in start until s.length) {
        val c = s[i]
        if (inStr) { if (esc) esc = false else if (c == '\\') esc = true else if (c == '"') inStr = false }
        else when { c == '"' -> inStr = true; c == '{' -> depth++; c == '}' -> {
            depth--; if (depth == 0) return s.substring(start, i + 1)
        } }
    }
    // Unbalanced or truncated output yields null.
    return null
}

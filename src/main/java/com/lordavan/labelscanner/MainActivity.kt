package com.lordavan.labelscanner

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.google.android.gms.ads.MobileAds
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.lordavan.labelscanner.MainActivity.Analysis
import com.lordavan.labelscanner.MainActivity.FlagItem
import com.lordavan.labelscanner.MainActivity.IngredientNote
import com.lordavan.labelscanner.MainActivity.Profile
import com.lordavan.labelscanner.MainActivity.Result
import com.lordavan.labelscanner.ads.AdBanner
import com.lordavan.labelscanner.ads.InterstitialController
import com.lordavan.labelscanner.ads.RewardedController
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ads are initialized and both ad kinds preloaded before any content is set, so an ad can
        // already be ready when the first analysis finishes.
        MobileAds.initialize(this) {}
        InterstitialController.preload(this)
        RewardedController.preload(this)
        setContent {
            AppTheme { UpdateGate { App() } }
        }
    }

    @Composable
    fun App() {
        val context = LocalContext.current
        // The interstitial needs an Activity; this cast holds because the composition is set from
        // this activity.
        val activity = context as Activity
        val scope = rememberCoroutineScope()
        val scroll = rememberScrollState()

        // The saved profile is read once per composition lifetime; later changes go through
        // persist so state and storage stay in step.
        var profile by remember { mutableStateOf(loadProfile(this@MainActivity)) }
        var ingredients by remember { mutableStateOf("") }
        var ocrRunning by remember { mutableStateOf(false) }
        var result by remember { mutableStateOf<Result>(Result.None) }
        var adsRemoved by remember { mutableStateOf(false) }
        var showUnlock by remember { mutableStateOf(false) }
        var cameraUri by remember { mutableStateOf<Uri?>(null) }

        // Every toggle writes the whole profile copy, so the stored value always matches what the
        // switches show.
        fun persist(p: Profile) { profile = p; saveProfile(this@MainActivity, p) }

        fun ocrFromUri(uri: Uri) {
            ocrRunning = true
            scope.launch {
                // Text recognition runs on the default dispatcher so the composition thread stays
                // free; the assignments after it resume on the scope's own dispatcher, where
                // Compose state may be written.
                val text = withContext(Dispatchers.Default) { extractText(this@MainActivity, uri) }
                // A blank OCR result keeps whatever was already typed; otherwise new text is
                // appended on its own line so scanning several photos builds up one list instead
                // of replacing earlier scans.
                ingredients = when {
                    text.isBlank() -> ingredients
                    ingredients.isBlank() -> text
                    else -> "$ingredients\n$text"
                }
                // Only a blank read sets an error; a successful read leaves the previous result
                // card in place until Analyze is pressed again.
                if (text.isBlank()) result = Result.Error("No readable text found in that image. Try again or type it in.")
                ocrRunning = false
            }
        }

        // A null uri means the picker was dismissed; nothing is read and the current text stays.
        val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { ocrFromUri(it) } }
        // TakePicture writes into the uri passed at launch and reports only success, so the uri is
        // kept in cameraUri to know which file to read once the result arrives. A cancelled
        // capture reports false and nothing is read.
        val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok -> if (ok) cameraUri?.let { ocrFromUri(it) } }

        fun analyze() {
            // Whitespace is trimmed before the check, so a field holding only spaces or newlines
            // counts as empty and never reaches the AI call.
            val text = ingredients.trim()
            if (text.isEmpty()) {
                result = Result.Error("Add some ingredients first — scan a label or type them in.")
                return
            }
            // Setting Loading disables the Analyze button below, which keeps a second request from
            // starting while one is in flight.
            result = Result.Loading
            scope.launch {
                try {
                    val raw = AiClient.generate(buildPrompt(text, profile), json = true)
                    // A reply that cannot be parsed is not treated as an error; it is shown as raw
                    // text, and a blank reply becomes a fixed message so the card is never empty.
                    val parsed = parseAnalysis(raw)
                    result = if (parsed != null) Result.Ok(parsed)
                    else Result.Raw(raw.ifBlank { "Empty response." })

                    // The interstitial is shown only after a structured result and only when ads
                    // are not removed; raw replies and failures never trigger an ad.
                    if (!adsRemoved && result is Result.Ok) {
                        InterstitialController.showIfReady(activity)
                    }
                } catch (e: Exception) {
                    result = Result.Error("Couldn't reach the AI — check your connection and try again.")
                }
            }
        }

        fun launchCamera() {
            // Each capture gets a fresh, time-stamped file under the cache's captures folder, so
            // an earlier photo is never overwritten while it may still be read. mkdirs is a no-op
            // once the folder exists.
            val dir = File(cacheDir, "captures").apply { mkdirs() }
            val file = File(dir, "label_${System.currentTimeMillis()}.jpg")
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws and no camera is launched.
            val uri = FileProvider.getUriForFile(this@MainActivity, "${packageName}.fileprovider", file)
            cameraUri = uri
            cameraLauncher.launch(uri)
        }

        // The scaffold padding is applied before scrolling and the inner spacing after it, so
        // content scrolls within the safe area and keeps its margins.
        Scaffold(containerColor = Palette.canvas) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(scroll)
                    .padding(horizontal = Space.xl, vertical = Space.lg),
            ) {
                // Brand lockup
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Brush.linearGradient(listOf(Brand.accent, Brand.accentDeep))),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("LS", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    }
                    Spacer(Modifier.width(Space.md))
                    // Weight lets the title column take the free width, keeping the ad-free button
                    // pinned to the right edge.
                    Column(Modifier.weight(1f)) {
                        Text("LabelScan", color = Brand.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text("Ingredient labels, decoded by AI", color = Palette.textMuted, fontSize = 12.5.sp, lineHeight = 17.sp)
                    }
                    TextButton(
                        onClick = { if (adsRemoved) toast("Ads are already removed — thank you!") else showUnlock = true },
                        colors = ButtonDefaults.textButtonColors(contentColor = Brand.accent),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
                    ) { Text(if (adsRemoved) "Removed" else "Go ad-free", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }

                Spacer(Modifier.height(Space.xl))

                // Ingredients composer
                SectionLabel("Ingredients")
                Spacer(Modifier.height(Space.sm))
                SoftCard {
                    OutlinedTextField(
                        value = ingredients,
                        onValueChange = { ingredients = it },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                        placeholder = { Text("Scan a label below, or type the ingredient list here…", color = Palette.textFaint, fontSize = 14.sp) },
                        shape = RoundedCornerShape(14.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = Brand.accent,
                            unfocusedBorderColor = Palette.hairline,
                            cursorColor = Brand.accent,
                            focusedTextColor = Brand.ink,
                            unfocusedTextColor = Brand.ink,
                        ),
                    )
                    if (ocrRunning) {
                        Spacer(Modifier.height(Space.sm))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(color = Brand.accent, strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(Space.sm))
                            Text("Reading your label…", color = Palette.textMuted, fontSize = 12.5.sp)
                        }
                    }
                }

                Spacer(Modifier.height(Space.md))

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
                    OutlinedButton(
                        onClick = { launchCamera() },
                        modifier = Modifier.weight(1f).height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, Palette.hairline),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Brand.ink),
                    ) { Text("Scan with camera", fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold) }
                    OutlinedButton(
                        onClick = { picker.launch("image/*") },
                        modifier = Modifier.weight(1f).height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, Palette.hairline),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Brand.ink),
                    ) { Text("Use a photo", fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold) }
                }

                Spacer(Modifier.height(Space.xxl))

                // Profile
                SectionLabel("Your profile")
                Spacer(Modifier.height(Space.sm))
                SoftCard {
                    ToggleRow("Halal", profile.halal) { persist(profile.copy(halal = it)) }
                    ToggleRow("Vegetarian", profile.vegetarian) { persist(profile.copy(vegetarian = it)) }
                    ToggleRow("Vegan", profile.vegan) { persist(profile.copy(vegan = it)) }
                    ToggleRow("Gluten-free", profile.glutenFree) { persist(profile.copy(glutenFree = it)) }
                    ToggleRow("Nut allergy", profile.nutAllergy) { persist(profile.copy(nutAllergy = it)) }
                    ToggleRow("Dairy allergy", profile.dairyAllergy) { persist(profile.copy(dairyAllergy = it)) }
                    ToggleRow("Pork-free", profile.porkFree, last = true) { persist(profile.copy(porkFree = it)) }
                }

                Spacer(Modifier.height(Space.xxl))

                // Analyze CTA
                PrimaryButton("Analyze", fullWidth = true, enabled = result !is Result.Loading) { analyze() }

                Spacer(Modifier.height(Space.xl))

                // Exactly one result view is shown at a time; the error card's retry calls analyze
                // again with the current text and profile.
                when (val r = result) {
                    is Result.None -> EmptyState()
                    is Result.Loading -> SoftCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(color = Brand.accent, strokeWidth = 2.5.dp, modifier = Modifier.size(20.dp))
                            Spacer(Modifier.width(Space.md))
                            Text("Analyzing your label…", color = Brand.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                    is Result.Error -> ErrorCard(r.message) { analyze() }
                    is Result.Ok -> ResultCard(r.analysis, /*detailed=*/true) { }
                    is Result.Raw -> RawCard(r.text)
                }

                Spacer(Modifier.height(Space.xl))

                // Banner slot — hidden for ad-free users.
                if (!adsRemoved) AdBanner()

                Spacer(Modifier.height(Space.xl))

                // Unlock / shortcuts
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
                    OutlinedButton(
                        onClick = { showUnlock = true },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, Palette.hairline),
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = Palette.surfaceAlt, contentColor = Brand.ink),
                    ) { Text(if (adsRemoved) "Ad-free ✓" else "$2.99 once → ad-free", fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
                    OutlinedButton(
                        onClick = { },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, Palette.hairline),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Brand.ink),
                    ) { Text("My scans (soon)", fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
                }

                Spacer(Modifier.height(Space.lg))
                Text(
                    "Ingredient labels are checked against your selected diets and allergies. Always verify serious allergies on the physical package.",
                    color = Palette.textFaint, fontSize = 11.sp, lineHeight = 16.sp,
                    modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                )
            }

            // The dialog sits outside the scrolling column so it is not placed inside scrolled
            // content.
            if (showUnlock) {
                AlertDialog(
                    onDismissRequest = { showUnlock = false },
                    title = { Text("Remove ads — $2.99, one time", fontWeight = FontWeight.Bold, color = Brand.ink) },
                    text = {
                        Text(
                            "One payment removes ads forever on this device. No subscription, no recurring charge. Restore any time from Settings.\n\n(Connect a Google Play one-time product to this button to charge real money.)",
                            color = Palette.textMuted, fontSize = 13.5.sp, lineHeight = 19.sp,
                        )
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            showUnlock = false
                            adsRemoved = true
                            toast("Ads removed — thank you!")
                        }) { Text("Buy $2.99", color = Palette.onAccent, fontWeight = FontWeight.Bold) }
                    },
                    dismissButton = {
                        TextButton(onClick = { showUnlock = false }) { Text("Not now", color = Palette.textMuted) }
                    },
                    containerColor = Palette.surface,
                )
            }
        }
    }

    @Composable
    fun ToggleRow(label: String, checked: Boolean, last: Boolean = false, onChange: (Boolean) -> Unit) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, modifier = Modifier.weight(1f), color = Brand.ink,
                fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
            Switch(
                checked = checked,
                onCheckedChange = onChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White, checkedTrackColor = Brand.accent,
                    uncheckedTrackColor = Palette.hairline, uncheckedBorderColor = Palette.hairline,
                ),
            )
        }
        // The last row omits the divider so the card has no trailing line under its final switch.
        if (!last) HorizontalDivider(color = Palette.hairline, thickness = 1.dp)
    }

    @Composable
    fun EmptyState() = SoftCard {
        Column(Modifier.fillMaxWidth().padding(vertical = Space.sm), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Brand.accentSoft),
                contentAlignment = Alignment.Center,
            ) {
                Text("🔎", fontSize = 22.sp)
            }
            Spacer(Modifier.height(Space.sm))
            Text("Scan a product to decode its ingredients", color = Brand.ink, fontSize = 14.sp,
                fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            Text("Free plan: 3 checks per day, with ads between views.", color = Palette.textMuted,
                fontSize = 12.sp, lineHeight = 17.sp, textAlign = TextAlign.Center)
        }
    }

    @Composable
    fun ResultCard(a: Analysis, detailedUnlocked: Boolean, onUnlockDetailed: () -> Unit) {
        val (chipBg, chipFg, chipLabel) = verdictStyle(a.verdict)
        SoftCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.clip(RoundedCornerShape(50)).background(chipBg).padding(horizontal = 12.dp, vertical = 5.dp)) {
                    Text(chipLabel, color = chipFg, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(Space.sm))
                Text("Safety check", color = Brand.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(Space.md))
            Text(a.summary, color = Palette.textMuted, fontSize = 13.5.sp, lineHeight = 19.sp)

            if (a.flags.isNotEmpty()) {
                Spacer(Modifier.height(Space.lg))
                SectionLabel("Dietary flags")
                Spacer(Modifier.height(Space.sm))
                // Flag matrix: label · status.
                Column(Modifier.fillMaxWidth()) {
                    // Rows alternate two background colours by index, even rows on the alternate
                    // surface, so long flag lists are easier to scan.
                    a.flags.forEachIndexed { i, f ->
                        val status = when (f.level.lowercase().trim()) {
                            "ok", "good", "safe" -> "OK ✓"
                            "danger", "bad", "avoid" -> "AVOID ✕"
                            else -> "UNSURE ?"
                        }
                        // levelColor uses the same word sets as the status text, so the colour
                        // always agrees with the label shown.
                        val statusColor = levelColor(f.level)
                        Row(
                            Modifier.fillMaxWidth().background(
                                if (i % 2 == 0) Palette.surfaceAlt else Palette.surface
                            ).padding(horizontal = 12.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(f.label, modifier = Modifier.weight(1f), color = Brand.ink, fontSize = 13.sp)
                            Text(status, color = statusColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            if (a.ingredients.isNotEmpty()) {
                Spacer(Modifier.height(Space.lg))
                SectionLabel("Ingredients")
                Spacer(Modifier.height(Space.sm))
                a.ingredients.forEach { ing ->
                    Column(Modifier.fillMaxWidth()) {
                        Text(ing.name, color = Brand.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text(ing.note, color = Palette.textMuted, fontSize = 12.sp, lineHeight = 17.sp)
                        Spacer(Modifier.height(Space.sm))
                    }
                }
            }

            // Detailed card is unlocked by a rewarded ad.
            if (!detailedUnlocked && (a.ingredients.isEmpty() || a.flags.isEmpty())) {
                Spacer(Modifier.height(Space.sm))
                Button(
                    onClick = onUnlockDetailed,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Brand.accent, contentColor = Color.White,
                    ),
                ) { Text("Watch 1 ad → unlock the detailed card", fontWeight = FontWeight.SemiBold, fontSize = 13.sp) }
            }
        }
    }

    @Composable
    fun RawCard(text: String) = SoftCard {
        Text("Couldn't structure the response", color = Brand.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(Space.sm))
        Text(text, color = Palette.textMuted, fontSize = 11.sp, lineHeight = 16.sp)
    }

    @Composable
    fun ErrorCard(message: String, onRetry: () -> Unit) {
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Palette.errorSoft)
                .border(1.dp, Palette.error.copy(alpha = 0.30f), RoundedCornerShape(20.dp)).padding(Space.lg),
        ) {
            Column {
                Text("Something went wrong", color = Palette.error, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(Space.xs))
                Text(message, color = Color(0xFF7A3D3A), fontSize = 13.sp, lineHeight = 18.sp)
                Spacer(Modifier.height(Space.md))
                TextButton(onClick = onRetry) {
                    Text("Try again", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
    }

    /**
     * Unknown or blank verdicts fall through to caution rather than OK, so an unexpected word
     * never shows as safe.
     */
    internal fun verdictStyle(verdict: String): Triple<Color, Color, String> = when (verdict.lowercase().trim()) {
        "danger", "bad", "avoid" -> Triple(Palette.errorSoft, Palette.error, "AVOID")
        "ok", "good", "safe" -> Triple(Palette.successSoft, Palette.success, "OK FOR YOU")
        else -> Triple(Brand.accentSoft, Color(0xFFB8740A), "CAUTION")
    }

    /**
     * Anything outside the known sets, including an empty level, gets the amber colour used for
     * unsure.
     */
    internal fun levelColor(level: String): Color = when (level.lowercase().trim()) {
        "ok", "good", "safe" -> Palette.success
        "danger", "bad", "avoid" -> Palette.error
        else -> Color(0xFFE0A23B)
    }

    internal fun toast(msg: String) =
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    // ─── Domain types ───
    data class IngredientNote(val name: String, val note: String, val risk: String = "")
    data class FlagItem(val label: String, val level: String)
    data class Analysis(val verdict: String, val summary: String, val flags: List<FlagItem>, val ingredients: List<IngredientNote>)

    /**
     * Loading is compared by type to disable the Analyze button, and None shows the empty state;
     * Raw holds a reply that could not be parsed into an Analysis.
     */
    sealed interface Result {
        data object None : Result
        data object Loading : Result
        data class Error(val message: String) : Result
        data class Ok(val analysis: Analysis) : Result
        data class Raw(val text: String) : Result
    }

    /**
     * All flags default to false, so a profile with nothing saved applies no diet or allergy
     * rules.
     */
    data class Profile(
        val halal: Boolean = false, val vegetarian: Boolean = false, val vegan: Boolean = false,
        val glutenFree: Boolean = false, val nutAllergy: Boolean = false,
        val dairyAllergy: Boolean = false, val porkFree: Boolean = false,
    ) {
        /**
         * Only enabled flags are listed, in a fixed order, each with a short note of what it
         * excludes; with no flags set the list is empty.
         */
        fun activeLabels(): List<String> {
            val out = mutableListOf<String>()
            if (halal) out.add("Halal (no pork, no alcohol, animal products must be halal/zabihah)")
            if (vegetarian) out.add("Vegetarian (no meat, poultry, fish, gelatin, rennet)")
            if (vegan) out.add("Vegan (no animal products at all, incl. dairy, egg, honey)")
            if (glutenFree) out.add("Gluten-free (no wheat, barley, rye, malt)")
            if (nutAllergy) out.add("Nut allergy (no peanuts or tree nuts; flag may-contain warnings)")
            if (dairyAllergy) out.add("Dairy allergy (no milk, lactose, whey, casein, butter)")
            if (porkFree) out.add("Pork-free (no pork or pork-derived ingredients)")
            return out
        }
    }
}

// ----- ML Kit on-device OCR -----
suspend fun extractText(ctx: Context, uri: Uri): String {
    // Any OCR failure, including a uri that cannot be opened, yields an empty string instead of
    // throwing.
    return try {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).use { recognizer ->
            val image = InputImage.fromFilePath(ctx, uri)
            recognizer.process(image).await().text.trim()
        }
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
    val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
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
fun saveProfile(ctx: Context, profile: Profile) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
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
            val entry = fa.optJSONObject(i) ?: continue
            val label = entry.optString("label").trim()
            if (label.isNotEmpty()) flags.add(FlagItem(label, entry.optString("level", "caution").trim()))
        }
        val ing = mutableListOf<IngredientNote>()
        val ia = o.optJSONArray("ingredients_explained")
        if (ia != null) for (i in 0 until ia.length()) {
            val entry = ia.optJSONObject(i) ?: continue
            val name = entry.optString("name").trim()
            if (name.isNotEmpty()) ing.add(IngredientNote(name, entry.optString("note").trim()))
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

// ----- Screen actions on shared state (AppBody and the small action classes) -----
fun MutableState<Profile>.profileOf(): Profile = value

fun MutableState<Boolean>.isOcrRunning(): Boolean = value

fun MutableState<String>.setIngredients(v: String) {
    value = v
}

fun MutableState<Boolean>.setDetailedUnlocked(v: Boolean) {
    value = v
}

/** Sets the state and saves the whole profile, so storage always matches the switches. */
fun MainActivity.persistProfile(profile: MutableState<Profile>, p: Profile) {
    profile.value = p
    saveProfile(this, p)
}

/** As App()'s launchCamera: a fresh time-stamped capture file, its uri kept in photoUri for the result. */
fun MainActivity.launchCamera(
    ctx: MainActivity,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    photoUri: MutableState<Uri?>,
) {
    val dir = File(ctx.cacheDir, "captures").apply { mkdirs() }
    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", File(dir, "label_${System.currentTimeMillis()}.jpg"))
    photoUri.value = uri
    cameraLauncher.launch(uri)
}

/** As App()'s ocrFromUri: read text is appended on its own line; a blank read keeps the text and shows an error. */
fun ocrFromUri(
    scope: CoroutineScope,
    ocrRunning: MutableState<Boolean>,
    ctx: MainActivity,
    ingredients: MutableState<String>,
    result: MutableState<Result?>,
    uri: Uri,
) {
    ocrRunning.value = true
    scope.launch {
        val text = withContext(Dispatchers.Default) { extractText(ctx, uri) }
        val current = ingredients.value
        ingredients.value = if (text.isBlank()) current else if (current.isBlank()) text else "$current\n$text"
        if (text.isBlank()) result.value = Result.Error("No readable text found in that image. Try again or type it in.")
        ocrRunning.value = false
    }
}

/** As App()'s analyze: a blank field never reaches the AI; an interstitial may follow a structured result. */
fun analyze(
    scope: CoroutineScope,
    ingredients: MutableState<String>,
    result: MutableState<Result?>,
    activity: Activity,
    profile: MutableState<Profile>,
    adsRemoved: MutableState<Boolean>,
) {
    val text = ingredients.value.trim()
    if (text.isEmpty()) {
        result.value = Result.Error("Add some ingredients first — scan a label or type them in.")
        return
    }
    result.value = Result.Loading
    scope.launch {
        try {
            val raw = AiClient.generate(buildPrompt(text, profile.value), json = true)
            val parsed = parseAnalysis(raw)
            result.value = if (parsed != null) Result.Ok(parsed) else Result.Raw(raw.ifBlank { "Empty response." })
            if (!adsRemoved.value && parsed != null) InterstitialController.showIfReady(activity)
        } catch (e: Exception) {
            result.value = Result.Error("Couldn't reach the AI — check your connection and try again.")
        }
    }
}

/*
 * Builds the main screen as one scrolling column: a hero banner, then a first step that gets
 * ingredient text from the camera, the gallery or typing, then a diet profile form, then an
 * Analyze button and a result area that switches on the current Result. Every piece of state
 * arrives as a MutableState owned by the caller, so edits made here are the same values that
 * analyze and the caller read. The ocrRunning flag blocks new image picks and Analyze. A Loading
 * result also blocks Analyze. The ads and the detailed view are gated through AdGate callbacks
 * that flip the flags.
 */
package com.lordavan.labelscanner

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.lordavan.labelscanner.MainActivity.Profile
import com.lordavan.labelscanner.MainActivity.Result
import com.lordavan.labelscanner.ads.AdBanner
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Body column is scrollable.
@Composable
internal fun MainActivity.AppBody(
    pad: PaddingValues,
    scroll: ScrollState,
    ocrRunning: MutableState<Boolean>,
    ctx: MainActivity,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingPhoto: MutableState<Uri?>,
    galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
    ingredients: MutableState<String>,
    profile: MutableState<Profile>,
    result: MutableState<Result?>,
    scope: CoroutineScope,
    activity: Activity,
    adsRemoved: MutableState<Boolean>,
    detailedUnlocked: MutableState<Boolean>,
) {
    // ── Column body ────────────────────────────────────────────────────────
    Column(
        Modifier.padding(pad).fillMaxSize().verticalScroll(scroll)
    ) {
        GradientHero(
            title = "Know what's really in it — in seconds",
            subtitle = "Halal, allergens, additives — explained in plain language.",
            features = listOf("Plain-language", "Private")
        )

        Column(Modifier.padding(Space.xl)) {
            SectionLabel("Step 1 · The label")
            Spacer(Modifier.height(Space.md))
            Row {
                // The label changes while OCR runs, but the button stays enabled; the click
                // handler does the ignoring instead.
                SecondaryButton(
                    if (ocrRunning.value) "Reading…" else "Scan label",
                    modifier = Modifier.weight(1f),
                    icon = Icons.Filled.CameraAlt,
                    onClick = {
                        if (!ocrRunning.value) {
                            // A fixed name in cacheDir means each capture overwrites the previous
                            // photo rather than piling up files.
                            val img = File(ctx.cacheDir, "label.jpg")
                            // The authority string must match a FileProvider declared for the app,
                            // and the file must sit in one of its configured paths, or
                            // getUriForFile throws IllegalArgumentException.
                            val uri = FileProvider.getUriForFile(
                                ctx, "${ctx.packageName}.fileprovider", img
                            )
                            // The Uri is stored before the launch, so it is already in state by
                            // the time the camera reports back.
                            pendingPhoto.value = uri
                            cameraLauncher.launch(uri)
                        }
                    }
                )
                Spacer(Modifier.width(Space.md))
                SecondaryButton(
                    "Gallery",
                    modifier = Modifier.weight(1f),
                    icon = Icons.Filled.PhotoLibrary,
                    onClick = { if (!ocrRunning.value) galleryLauncher.launch("image/*") }
                )
            }
            Spacer(Modifier.height(Space.md))
            // The field is bound straight to the shared ingredients state, so typed or pasted text
            // is exactly what analyze receives.
            OutlinedTextField(
                value = ingredients.value,
                onValueChange = { ingredients.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                placeholder = {
                    Text(
                        "Paste ingredients, scan a label, or tap “Improve with AI”",
                        color = Palette.textMuted
                    )
                },
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Brand.accent,
                    focusedBorderColor = Brand.accent,
                    unfocusedBorderColor = Palette.hairline
                )
            )

            Spacer(Modifier.height(Space.xxl))
            SectionLabel("Step 2 · Your diet profile")
            Spacer(Modifier.height(Space.md))
            // ProfileForm is given the profile holder itself, so changes land in the state that
            // analyze uses.
            SoftCard(content = { ProfileForm(ctx, profile) })

            Spacer(Modifier.height(Space.xl))
            // Two cases disable it: a Loading result shows "Analyzing…" disabled, while OCR in
            // progress alone leaves the label "Analyze" but still disabled.
            PrimaryButton(
                if (result.value is Result.Loading) "Analyzing…" else "Analyze",
                fullWidth = true,
                enabled = result.value !is Result.Loading && !ocrRunning.value,
                onClick = { analyze(scope, ingredients, result, activity, profile, adsRemoved) }
            )

            // ── Result area ────────────────────────────────────────────────
            Spacer(Modifier.height(Space.xl))
            // None shows EmptyState only while the text is blank, so after typing the area stays
            // empty until an analysis runs. Ok sets detailedUnlocked only when AdGate reports
            // true. Error's retry reruns analyze with the same inputs, and any other Result draws
            // nothing.
            when (val r = result.value) {
                is Result.None -> if (ingredients.value.isBlank()) EmptyState()
                is Result.Loading -> Box(Modifier.fillMaxWidth().height(220.dp)) {
                    // The fixed 220dp box keeps the spinner area a steady height while loading.
                    BrandSpinner(
                        message = "Reading the label…",
                        sub = "Checking against your diet profile"
                    )
                }
                is Result.Ok -> ResultCard(
                    r.analysis,
                    detailedUnlocked = detailedUnlocked.value,
                    onAskAi = {
                        AdGate.show(activity) { if (it) detailedUnlocked.value = true }
                    }
                )
                is Result.Raw -> RawCard(r.text)
                is Result.Error -> ErrorCard(
                    r.message,
                    onRetry = { analyze(scope, ingredients, result, activity, profile, adsRemoved) }
                )
                else -> {}
            }

            // The whole ad block disappears once adsRemoved turns true. "Remove ads" sets that
            // flag only when AdGate's callback gets true, so a declined or failed gate leaves the
            // banner in place.
            if (!adsRemoved.value) {
                Spacer(Modifier.height(Space.lg))
                AdBanner()
                Spacer(Modifier.height(Space.xs))
                TextButton(
                    onClick = { AdGate.show(activity) { if (it) adsRemoved.value = true } },
                    content = { Text("Remove ads", fontSize = 12.sp, color = Palette.textMuted) }
                )
            }
            Spacer(Modifier.height(Space.lg))
            // This disclaimer is drawn on every state, whether or not ads or results are shown.
            Text(
                "Guidance only — always verify certification for strict requirements.",
                fontSize = 11.5.sp,
                color = Palette.textFaint,
                lineHeight = 16.sp
            )
            Spacer(Modifier.height(Space.xl))
        }
    }
}

/*
 * Draws the body of a scan result card: a pill-shaped verdict chip, an optional summary, a list of
 * coloured flags, and then either an unlock button or a collapsible per-ingredient list.
 * ResultCard destructures verdictStyle's result into chip background, foreground and word, builds
 * a ResultCardContent and invokes it inside SoftCard. It passes SoftCard's content receiver in as
 * the ColumnScope. Dot colours for flags and ingredients both come from the activity's levelColor.
 * The unlock prompt and the ingredient list depend on opposite values of detailedUnlocked. Neither
 * appears when the analysis has no ingredients.
 */
package com.lordavan.labelscanner

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * bg fills the chip, while fg colours both the chip's dot and its word. The activity is kept only
 * to call levelColor.
 */
private class ResultCardContent(
    val bg: Color,
    val analysis: MainActivity.Analysis,
    /** Whether the per-ingredient list shows instead of the unlock prompt. */
    val detailedUnlocked: Boolean,
    /** Invoked when the unlock prompt is tapped. */
    val onUnlockDetailed: () -> Unit,
    val fg: Color,
    val word: String,
    val activity: MainActivity,
) {
    /**
     * The ColumnScope is taken as a parameter because this class is not itself inside a Column
     * lambda. The ColumnScope form of AnimatedVisibility used further down needs that receiver.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Status chip.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(bg)
                .padding(horizontal = 16.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(9.dp)
                    .clip(RoundedCornerShape(50))
                    .background(fg),
            )
            Spacer(Modifier.width(Space.sm))
            Text(
                word,
                color = fg,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black,
            )
        }

        // isNotBlank also skips a whitespace-only summary such as "  ", so no spacer or text is
        // emitted for it.
        if (analysis.summary.isNotBlank()) {
            Spacer(Modifier.height(Space.md))
            Text(
                analysis.summary,
                color = Brand.ink,
                fontSize = 14.5.sp,
                lineHeight = 20.sp,
            )
        }

        if (analysis.flags.isNotEmpty()) {
            Spacer(Modifier.height(Space.lg))
            Text(
                "Flags",
                color = Brand.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(Space.sm))
            // Each flag gets one row, with a dot coloured by levelColor(flag.level) followed by
            // its label.
            analysis.flags.forEach { flag ->
                Row(
                    modifier = Modifier.padding(vertical = Space.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(RoundedCornerShape(50))
                            .background(activity.levelColor(flag.level)),
                    )
                    Spacer(Modifier.width(Space.sm))
                    Text(
                        flag.label,
                        color = Color(0xFF33425A),
                        fontSize = 13.5.sp,
                        lineHeight = 18.sp,
                    )
                }
            }
        }

        // Per-ingredient explanations stay hidden behind the unlock prompt
        // until the detailed label is unlocked.
        if (analysis.ingredients.isNotEmpty() && !detailedUnlocked) {
            Spacer(Modifier.height(Space.lg))
            // The tap only calls onUnlockDetailed and does not change detailedUnlocked here. The
            // list below appears only after the caller recomposes this card with detailedUnlocked
            // set to true.
            TextButton(
                onClick = onUnlockDetailed,
            ) {
                Text("⭐", fontSize = 14.sp)
                Spacer(Modifier.width(6.dp))
                Text(
                    "See detailed label",
                    color = Color(0xFFB86B00),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }

        // This condition is the complement of the one above. When there are ingredients, exactly
        // one of the prompt or the list is shown.
        if (analysis.ingredients.isNotEmpty() && detailedUnlocked) {
            Spacer(Modifier.height(Space.lg))
            // The state is remembered inside this branch, so it leaves the composition with the
            // branch. If detailedUnlocked goes false and then true again, the list starts
            // collapsed.
            var expanded by remember { mutableStateOf(false) }
            // The whole header row toggles expanded, and the clip keeps the click ripple inside
            // the rounded 10.dp corners.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { expanded = !expanded }
                    .padding(vertical = Space.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count comes straight from the list size, so three ingredients read
                // "Ingredients explained (3)". weight(1f) takes the spare width and pushes the
                // chevron to the right edge.
                Text(
                    "Ingredients explained (${analysis.ingredients.size})",
                    modifier = Modifier.weight(1f),
                    color = Brand.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Icon(
                    if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null,
                    tint = Brand.accent,
                )
            }
            // The ColumnScope variant animates the list's height as well as its visibility, so
            // content below slides instead of jumping.
            columnScope.AnimatedVisibility(visible = expanded) {
                Column {
                    analysis.ingredients.forEach { ingredient ->
                        Column(modifier = Modifier.padding(vertical = Space.sm)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The ingredient dot is coloured by ingredient.risk through the
                                // same levelColor mapping that the flag dots use.
                                Box(
                                    modifier = Modifier
                                        .size(7.dp)
                                        .clip(RoundedCornerShape(50))
                                        .background(activity.levelColor(ingredient.risk)),
                                )
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    ingredient.name,
                                    color = Brand.ink,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            // A start padding of 13.dp equals the 7.dp dot plus the 6.dp spacer,
                            // so the note lines up under the ingredient name.
                            Text(
                                ingredient.note,
                                color = Brand.inkSoft,
                                fontSize = 12.5.sp,
                                lineHeight = 17.sp,
                                modifier = Modifier.padding(start = 13.dp, top = 2.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** AppBody's result card: ResultCardContent in a SoftCard, its chip coloured by verdictStyle. */
@Composable
internal fun MainActivity.ResultCard(analysis: MainActivity.Analysis, detailedUnlocked: Boolean, onAskAi: () -> Unit) {
    // verdictStyle's result is split into the chip's background, its foreground and its label
    // word.
    val (bg, fg, word) = verdictStyle(analysis.verdict)
    // Inside SoftCard, this is the content scope handed over as the ColumnScope, and
    // this@ResultCard is the activity. onAskAi fills the onUnlockDetailed slot, so it becomes the
    // unlock prompt's click handler.
    SoftCard { ResultCardContent(bg, analysis, detailedUnlocked, onAskAi, fg, word, this@ResultCard)(this) }
}

/*
 * Builds the body of the dietary profile card: a muted hint line, a spacer, then seven switch
 * rows. Each row reads one flag from the profile state and saves changes through its own toggle
 * action. ProfileForm keeps one SoftCardContent per activity and profile state and runs its invoke
 * inside the caller's ColumnScope, so the rows stack in the card's column. Flipping a switch
 * copies the profile with that one flag changed and passes the copy to persistProfile.
 */
package com.lordavan.labelscanner

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

internal class SoftCardContent(
    private val mainActivity: MainActivity,
    private val ctx: MainActivity,
    private val profile: MutableState<MainActivity.Profile>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            "Toggle what matters to you — we check the label against it.",
            color = Palette.textMuted,
            fontSize = 12.5.sp,
            lineHeight = 17.sp,
        )
        Spacer(Modifier.height(Space.md))
        // Each action is remembered keyed on ctx, so recompositions reuse the same callback
        // object, while the switch value is read again from profile on every composition.
        mainActivity.ToggleRow("Halal", profile.profileOf().halal, onChange = remember(ctx) { HalalToggleAction(profile, ctx) })
        mainActivity.ToggleRow(
            "Vegetarian",
            profile.profileOf().vegetarian,
            onChange = remember(ctx) { VegetarianToggleAction(profile, ctx) },
        )
        mainActivity.ToggleRow("Vegan", profile.profileOf().vegan, onChange = remember(ctx) { VeganToggleAction(profile, ctx) })
        mainActivity.ToggleRow(
            "Gluten-free",
            profile.profileOf().glutenFree,
            onChange = remember(ctx) { GlutenFreeToggleAction(profile, ctx) },
        )
        mainActivity.ToggleRow(
            "Nut allergy",
            profile.profileOf().nutAllergy,
            onChange = remember(ctx) { NutAllergyToggleAction(profile, ctx) },
        )
        mainActivity.ToggleRow(
            "Dairy allergy",
            profile.profileOf().dairyAllergy,
            onChange = remember(ctx) { DairyAllergyToggleAction(profile, ctx) },
        )
        // Only this final row passes last = true.
        mainActivity.ToggleRow(
            "Pork-free",
            profile.profileOf().porkFree,
            last = true,
            onChange = remember(ctx) { PorkFreeToggleAction(profile, ctx) },
        )
    }
}

/** The profile card's body: SoftCardContent's rows, whose switches save through the toggle actions. */
@Composable
internal fun ColumnScope.ProfileForm(ctx: MainActivity, profile: MutableState<MainActivity.Profile>) {
    // Keyed on both ctx and profile, so a new SoftCardContent is built when either changes; ctx
    // fills both activity parameters.
    with(remember(ctx, profile) { SoftCardContent(ctx, ctx, profile) }) { invoke() }
}

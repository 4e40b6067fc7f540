/*
 * Saves a changed vegetarian switch by copying the current profile with only that flag replaced
 * and passing it to persistProfile.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.MutableState

internal class VegetarianToggleAction(
    private val profile: MutableState<MainActivity.Profile>,
    private val ctx: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        ctx.persistProfile(profile, profile.profileOf().copy(vegetarian = it))
    }
}

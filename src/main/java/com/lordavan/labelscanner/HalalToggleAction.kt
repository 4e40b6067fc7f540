/*
 * Saves a changed halal switch by copying the current profile with only that flag replaced and
 * passing it to persistProfile.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.MutableState

internal class HalalToggleAction(
    private val profile: MutableState<MainActivity.Profile>,
    private val ctx: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        ctx.persistProfile(profile, profile.profileOf().copy(halal = it))
    }
}

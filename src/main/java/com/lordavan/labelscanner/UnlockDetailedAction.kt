/*
 * Sets the detailed-unlocked flag to true and then shows a confirmation toast;
 * ShowRewardedAdAction passes it as the reward callback.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.MutableState

internal class UnlockDetailedAction(
    private val mainActivity: MainActivity,
    private val detailedUnlocked: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        detailedUnlocked.setDetailedUnlocked(true)
        mainActivity.toast("Detailed breakdown unlocked")
    }
}

/*
 * Asks RewardedController to show a rewarded ad; a granted reward unlocks the detailed breakdown
 * with a confirmation toast, and an unavailable ad shows a not-ready toast instead.
 */
package com.lordavan.labelscanner

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.lordavan.labelscanner.ads.RewardedController

internal class ShowRewardedAdAction(
    private val activity: Activity,
    private val mainActivity: MainActivity,
    private val detailedUnlocked: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        RewardedController.show(
            activity,
            onReward = UnlockDetailedAction(mainActivity, detailedUnlocked),
            onUnavailable = AdNotReadyAction(mainActivity),
        )
    }
}

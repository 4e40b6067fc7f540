/*
 * Click handler that asks RewardedController to show a rewarded ad, passing AdsRemovedCallback and
 * AdNotReadyCallback.
 */
package com.lordavan.labelscanner

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.lordavan.labelscanner.ads.RewardedController

private class ShowRewardedAdClick(
    private val activity: Activity,
    private val mainActivity: MainActivity,
    private val adsRemoved: MutableState<Boolean>
) : () -> Unit {
    /**
     * RewardedController receives the plain Activity, while both callbacks need MainActivity for
     * its toast.
     */
    override fun invoke() {
        RewardedController.show(
            activity,
            AdsRemovedCallback(mainActivity, adsRemoved),
            AdNotReadyCallback(mainActivity),
        )
    }
}

package com.lordavan.labelscanner

import android.app.Activity
import com.lordavan.labelscanner.ads.RewardedController

/** Lets a feature through after a rewarded ad; with no ad ready the user is told to try again. */
object AdGate {
    fun show(activity: Activity, onResult: (Boolean) -> Unit) {
        // onResult(true) runs only when the reward is earned; a closed ad without a reward never
        // calls it. The unavailable path casts activity, so it must be a MainActivity.
        RewardedController.show(
            activity,
            onReward = { onResult(true) },
            onUnavailable = {
                AdNotReadyAction(activity as MainActivity)()
                onResult(false)
            },
        )
    }
}

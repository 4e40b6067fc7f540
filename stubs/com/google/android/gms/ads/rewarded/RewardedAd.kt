// Stand-in for the Mobile Ads SDK's rewarded ad (an ad service, not rebuilt here): showing it grants the reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem
import com.google.android.gms.ads.post
import com.google.android.gms.ads.showFullScreen

class RewardedAd private constructor(val adUnitId: String) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        showFullScreen(activity, adUnitId)
        // The reward is granted at once here; the SDK grants it after viewing.
        listener.onUserEarnedReward(RewardItem("reward", 1))
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            post { callback.onAdLoaded(RewardedAd(adUnitId)) }
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

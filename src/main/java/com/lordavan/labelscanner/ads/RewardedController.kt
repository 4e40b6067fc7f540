package com.lordavan.labelscanner.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Keeps one rewarded ad loaded ahead; each ad is shown once and the next one is loaded behind it,
 * so a second show right after the first finds none ready.
 */
object RewardedController {
    private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    private var ad: RewardedAd? = null

    fun preload(context: Context) {
        if (ad != null) return
        RewardedAd.load(context, AD_UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                this@RewardedController.ad = ad
            }
        })
    }

    /** onReward runs only when the user earns the reward; onUnavailable when no ad is ready. */
    fun show(activity: Activity, onReward: () -> Unit, onUnavailable: () -> Unit) {
        // With no ad loaded, only onUnavailable runs and nothing is shown.
        val ready = ad ?: return onUnavailable()
        // ad is cleared first, so a second show before the reload finishes reports unavailable.
        ad = null
        // The reward listener is the only place onReward is called.
        ready.show(activity) { onReward() }
        // The reload starts after clearing ad; otherwise preload would return early.
        preload(activity)
    }
}

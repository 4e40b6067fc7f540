// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): ads load at once with a test fill,
// their callbacks arrive on the main thread as the SDK's do, and a shown ad opens AdActivity.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        post { listener.onInitializationComplete(InitializationStatus()) }
    }
}

class InitializationStatus internal constructor()

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

class RewardItem internal constructor(val type: String, val amount: Int)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** The full-screen ad's own screen. */
class AdActivity : Activity()

internal fun post(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal fun showFullScreen(activity: Activity, adUnitId: String) {
    activity.startActivity(Intent(activity, AdActivity::class.java).putExtra("adUnitId", adUnitId))
}

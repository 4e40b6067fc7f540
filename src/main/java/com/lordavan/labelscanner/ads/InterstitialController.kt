package com.lordavan.labelscanner.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Keeps one interstitial loaded ahead, so it can show the moment a result is ready; each ad is
 * shown once and the next one is loaded behind it.
 */
object InterstitialController {
    private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private var ad: InterstitialAd? = null

    fun preload(context: Context) {
        if (ad != null) return
        // Only a successful load fills ad. After a failed load, ad stays null until the next
        // preload call.
        InterstitialAd.load(context, AD_UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                this@InterstitialController.ad = ad
            }
        })
    }

    /** Does nothing while no ad has loaded; the user is never kept waiting for one. */
    fun showIfReady(activity: Activity) {
        val ready = ad ?: return
        // ad is cleared before showing, so the same ad can never be shown twice.
        ad = null
        ready.show(activity)
        // This must come after clearing ad, or the early return in preload would skip the reload.
        preload(activity)
    }
}

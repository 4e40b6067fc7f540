// Stand-in for the Mobile Ads SDK's banner view (an ad service, not rebuilt here): a blank view that names its
// test ad once loaded.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adSize: AdSize? = null
        private set

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        contentDescription = "Test ad ${adSize?.width}x${adSize?.height}"
    }
}

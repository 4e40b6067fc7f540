/*
 * Puts a platform AdView inside a Compose layout through AndroidView, so a fixed-size banner can
 * sit among composables.
 */
package com.lordavan.labelscanner.ads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Every AdBanner, on whichever screen it appears, requests this same ad unit.
 */
private const val BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"

/** A standard 320×50 banner, loaded once when it enters the composition. */
@Composable
fun AdBanner() {
    AndroidView(
        factory = { context ->
            AdView(context).apply {
                // Size and unit are set before loadAd is called. The 50dp height in the modifier
                // matches the BANNER size, so the slot neither clips the ad nor leaves a gap. The
                // factory runs only when the view is created, so recomposition does not reload the
                // ad.
                setAdSize(AdSize.BANNER)
                adUnitId = BANNER_AD_UNIT_ID
                loadAd(AdRequest.Builder().build())
            }
        },
        modifier = Modifier.fillMaxWidth().height(50.dp),
    )
}

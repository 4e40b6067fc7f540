/*
 * Shows a toast telling the user the ad is not loaded yet, as a no-argument callback.
 */
package com.lordavan.labelscanner

internal class AdNotReadyAction(
    private val mainActivity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        mainActivity.toast("Ad not ready yet — try again in a moment")
    }
}

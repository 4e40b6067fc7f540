/*
 * Callback that shows a toast telling the user the ad isn't ready yet.
 */
package com.lordavan.labelscanner

internal class AdNotReadyCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.toast("Ad not ready yet — try again in a moment")
    }
}

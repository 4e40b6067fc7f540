/*
 * Callback that turns ads off for the session by setting the shared adsRemoved flag, then confirms
 * it with a toast.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.MutableState

internal class AdsRemovedCallback(
    private val activity: MainActivity,
    private val adsRemoved: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        adsRemoved.value = true
        activity.toast("Ads removed for this session")
    }
}

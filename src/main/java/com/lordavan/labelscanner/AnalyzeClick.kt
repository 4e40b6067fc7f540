/*
 * Click handler that hands its captured scope, activity and Compose state to analyze, so it fits
 * where a no-argument function is expected.
 */
package com.lordavan.labelscanner

import android.app.Activity
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class AnalyzeClick(
    private val scope: CoroutineScope,
    private val ingredients: MutableState<String>,
    private val result: MutableState<MainActivity.Result?>,
    private val activity: Activity,
    private val profile: MutableState<MainActivity.Profile>,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Passes the MutableState holders themselves rather than snapshots of their values.
        analyze(
            scope,
            ingredients,
            result,
            activity,
            profile,
            adsRemoved,
        )
    }
}

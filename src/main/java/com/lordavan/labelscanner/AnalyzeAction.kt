/*
 * Wraps the top-level analyze function as a no-argument callback, holding the coroutine scope,
 * ingredient text, result slot, activity, profile and ads-removed flag it forwards.
 */
package com.lordavan.labelscanner

import android.app.Activity
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AnalyzeAction(
    private val scope: CoroutineScope,
    private val ingredients: MutableState<String>,
    private val result: MutableState<MainActivity.Result?>,
    private val activity: Activity,
    private val profile: MutableState<MainActivity.Profile>,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Passes the MutableState holders themselves, not their values, so analyze works with
        // whatever they hold at call time.
        analyze(scope, ingredients, result, activity, profile, adsRemoved)
    }
}

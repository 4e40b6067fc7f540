/*
 * Composes the activity's App as the content lambda passed to UpdateGate.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.Composable

private class OnCreateContent(val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        UpdateGate { activity.App() }
    }
}

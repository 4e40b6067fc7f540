/*
 * Click handler that flips the shared expanded flag each time it runs.
 */
package com.lordavan.labelscanner

import androidx.compose.runtime.MutableState

private class ExpandToggle(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}

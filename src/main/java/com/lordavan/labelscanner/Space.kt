package com.lordavan.labelscanner

import androidx.compose.ui.unit.dp

// 4-pt spacing scale
object Space {
    /**
     * Every step is a multiple of 4 dp; use these instead of raw values.
     */
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 28.dp
    val xxxl = 40.dp
}

package com.lordavan.labelscanner

import androidx.compose.ui.graphics.Color

/**
 * Brand name and colors, given as ARGB hex with a fully opaque alpha byte (0xFF).
 */
object Brand {
    const val name = "AI Label Scanner"
    const val tagline = "Know what's really in it — in seconds"
    val ink = Color(0xFF0A2540)
    val inkSoft = Color(0xFF14385E)
    val accent = Color(0xFF14B8A6)      // teal
    val accentDeep = Color(0xFF0D8A7D)
    val accentSoft = Color(0xFFE2F6F3)
}

package com.lordavan.labelscanner

import androidx.compose.ui.graphics.Color

// Status palette
object Palette {
    /**
     * Opaque ARGB colors; each status color has a soft tint for backgrounds.
     */
    val canvas = Color(0xFFF3F5F8)
    val surface = Color(0xFFFFFFFF)
    val surfaceAlt = Color(0xFFF7F9FB)
    val onAccent = Color(0xFF0F766E)
    val textMuted = Color(0xFF6B7A8D)
    val textFaint = Color(0xFF9AA7B5)
    val success = Color(0xFF1E9E5A)
    val successSoft = Color(0xFFE7F6EE)
    val error = Color(0xFFE0524C)
    val errorSoft = Color(0xFFFBECEB)
    val hairline = Color(0xFFE7EBF0)
}

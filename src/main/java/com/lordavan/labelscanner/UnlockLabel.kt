/*
 * Composable row content for a button label that offers the detailed AI breakdown and states how
 * many ingredients it covers.
 */
package com.lordavan.labelscanner

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class UnlockLabel(private val analysis: MainActivity.Analysis) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The count is analysis.ingredients.size, so a three-item list reads "Unlock detailed AI
        // breakdown (3 ingredients)".
        Text(
            "Unlock detailed AI breakdown (${analysis.ingredients.size} ingredients)",
            color = Brand.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
        )
    }
}

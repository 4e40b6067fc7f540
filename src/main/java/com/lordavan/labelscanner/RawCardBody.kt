/*
 * Composable column body that shows a returned AI response as plain text: a bold heading, a muted
 * note explaining that automatic formatting failed, then the raw text itself.
 */
package com.lordavan.labelscanner

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class RawCardBody(private val text: String) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Text("AI response", color = Brand.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Space.sm gaps separate the heading, the note and the body.
        Spacer(Modifier.height(Space.sm))
        Text(
            "We couldn't format this automatically, but here's what came back:",
            color = Palette.textMuted, fontSize = 12.sp, lineHeight = 17.sp
        )
        Spacer(Modifier.height(Space.sm))
        // SelectionContainer lets the user select and copy the raw response, since it is shown
        // unformatted.
        SelectionContainer {
            Text(text, color = Color(0xFF33425A), fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}

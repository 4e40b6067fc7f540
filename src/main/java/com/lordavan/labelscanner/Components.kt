/*
 * Shared Compose building blocks for the app's screens: a theme that maps Brand and Palette
 * colours onto Material's colour scheme, plus a section caption, a card, a gradient hero banner,
 * outlined and filled buttons and a loading spinner. Each composable takes its colours from Brand
 * and Palette and its spacing from Space, so changing those objects restyles every screen that
 * uses them. None of them holds state: callers pass text, content and click callbacks in, and wrap
 * everything in AppTheme so stock Material components pick up the same colours.
 */
package com.lordavan.labelscanner

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Material colours taken from the brand, so stock components (dialogs, switches) match the app's own. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only the listed roles are set; every other role keeps lightColorScheme's default, so a stock
    // component drawn in an unlisted role such as secondary or tertiary shows stock light colours
    // rather than the brand's.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Brand.accent,
            onPrimary = Color.White,
            background = Palette.canvas,
            surface = Palette.surface,
            onSurface = Brand.ink,
            error = Palette.error,
        ),
        content = content,
    )
}

@Composable
fun SectionLabel(text: String) {
    // It takes no modifier parameter, so callers cannot pad or align the caption itself; any
    // spacing around it has to come from the surrounding layout.
    Text(text, color = Palette.textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp)
}

/** White card with a hairline border, shaped like ErrorCard's box. */
@Composable
fun SoftCard(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here: clip comes before background so the white fill gets rounded
    // corners, the border follows the same 20dp shape, and padding comes last so it insets the
    // content inside the border rather than outside it.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Palette.surface)
            .border(1.dp, Palette.hairline, RoundedCornerShape(20.dp)).padding(Space.lg),
        content = content,
    )
}

@Composable
fun GradientHero(title: String, subtitle: String, features: List<String>) {
    // With no offsets given, linearGradient runs diagonally from the top-left to the bottom-right
    // of the hero. Padding comes after background, so the gradient also fills the padded area.
    Column(
        Modifier.fillMaxWidth()
            .background(Brush.linearGradient(listOf(Brand.accent, Brand.accentDeep)))
            .padding(horizontal = Space.xl, vertical = Space.xxl),
    ) {
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp)
        Spacer(Modifier.height(Space.sm))
        Text(subtitle, color = Color.White.copy(alpha = 0.9f), fontSize = 13.5.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(Space.md))
        // The chips sit in a single Row with no wrapping or scrolling, so a long features list
        // runs past the right edge instead of flowing onto a second line. An empty list leaves an
        // empty Row under the subtitle.
        Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
            features.forEach {
                // RoundedCornerShape(50) rounds each corner by half the chip's height, which gives
                // a pill. The 18 percent white lets the gradient show through the chip.
                Text(
                    it,
                    color = Color.White,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.18f))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }
    }
}

@Composable
fun SecondaryButton(text: String, modifier: Modifier = Modifier, icon: ImageVector, onClick: () -> Unit) {
    // The caller's modifier comes first and the 48dp height is appended to it, so the width is
    // left entirely to the caller.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, Palette.hairline),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = Palette.surface, contentColor = Brand.ink),
    ) {
        // The icon has no content description, so accessibility services read only the button's
        // text.
        Icon(icon, contentDescription = null, tint = Brand.accent, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(Space.sm))
        Text(text, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** The accent call to action (Analyze in both bodies); when not enabled it fades to half strength. */
@Composable
fun PrimaryButton(text: String, fullWidth: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // fullWidth stretches the button across its parent; without it the button wraps its text.
    // Either way it is 54dp tall, taller than the 48dp SecondaryButton.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = (if (fullWidth) Modifier.fillMaxWidth() else Modifier).height(54.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Brand.accent,
            contentColor = Color.White,
            disabledContainerColor = Brand.accent.copy(alpha = 0.5f),
            disabledContentColor = Color.White,
        ),
    ) {
        Text(text, fontSize = 15.5.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun BrandSpinner(message: String, sub: String) {
    // It fills the space it is given and centres the tile and both lines of text in it, vertically
    // and horizontally.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(56.dp).clip(RoundedCornerShape(18.dp)).background(Brand.accentSoft), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Brand.accent, strokeWidth = 3.dp, modifier = Modifier.size(28.dp))
        }
        Spacer(Modifier.height(Space.md))
        // message and sub are stacked directly, with no spacer between them, and each line is
        // centred on its own.
        Text(message, color = Brand.ink, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Text(sub, color = Palette.textMuted, fontSize = 12.5.sp, textAlign = TextAlign.Center)
    }
}

// Stand-in for Compose's Android-only LocalContext (the desktop jars lack it): the activity whose content is shown.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

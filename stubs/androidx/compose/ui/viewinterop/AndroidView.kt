// Stand-in for Compose's Android-only AndroidView (the desktop jars cannot draw an Android View): the view is
// made once by its factory and shows as a plain placeholder in its slot, named by the view's content description.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val view = remember(context) { factory(context) }
    Box(modifier.background(Color(0xFFD5DCE4)).semantics { contentDescription = view.contentDescription?.toString().orEmpty() })
}

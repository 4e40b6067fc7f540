// Stand-in for androidx.activity.ComponentActivity (not served here): keeps the Compose content that
// setContent gives it for the host to render, and hands activity results to the launchers registered with it.
package androidx.activity

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /** What setContent was given, with LocalContext provided; null until setContent runs. */
    var composeContent: (@Composable () -> Unit)? = null

    /** Result callbacks by request code, one per launcher. */
    internal val resultCallbacks = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = resultCallbacks[requestCode]
        if (callback != null) callback(resultCode, data) else super.onActivityResult(requestCode, resultCode, data)
    }
}

// Stand-in for androidx.activity.compose (not served here): setContent keeps the content on the activity, and a
// launcher starts the contract's intent for a result, whose answer goes through parseResult to the callback.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * This only stores the content, while the library's setContent also sets a ComposeView as the
 * activity's view.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    composeContent = { CompositionLocalProvider(LocalContext provides this) { content() } }
}

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val requestCode: Int,
    private val contract: ActivityResultContract<I, O>,
) {
    fun launch(input: I) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val currentOnResult = rememberUpdatedState(onResult)
    return remember(activity, contract) {
        val requestCode = activity.resultCallbacks.size + 1
        activity.resultCallbacks[requestCode] = { resultCode, data -> currentOnResult.value(contract.parseResult(resultCode, data)) }
        ManagedActivityResultLauncher(activity, requestCode, contract)
    }
}

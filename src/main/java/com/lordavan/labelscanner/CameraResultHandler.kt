/*
 * Receives the camera result and, on success, passes the photo Uri stored in pendingPhoto to
 * ocrFromUri with the shared state.
 */
package com.lordavan.labelscanner

import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class CameraResultHandler(
    private val pendingPhoto: MutableState<Uri?>,
    private val scope: CoroutineScope,
    private val ocrRunning: MutableState<Boolean>,
    private val ctx: MainActivity,
    private val ingredients: MutableState<String>,
    private val result: MutableState<MainActivity.Result?>
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        // The result carries only a Boolean, so pendingPhoto must already hold the Uri; when ok is
        // false nothing happens.
        if (ok) {
            // A null pendingPhoto is skipped silently.
            pendingPhoto.value?.let { ocrFromUri(scope, ocrRunning, ctx, ingredients, result, it) }
        }
    }
}

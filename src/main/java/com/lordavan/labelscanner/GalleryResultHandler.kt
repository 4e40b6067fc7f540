/*
 * Handles a picked image Uri by passing it to ocrFromUri with the shared scope, progress flag and
 * text and result states; a null Uri is ignored.
 */
package com.lordavan.labelscanner

import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class GalleryResultHandler(
    private val scope: CoroutineScope,
    private val ocrRunning: MutableState<Boolean>,
    private val ctx: MainActivity,
    private val ingredients: MutableState<String>,
    private val result: MutableState<MainActivity.Result?>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        uri?.let { ocrFromUri(scope, ocrRunning, ctx, ingredients, result, it) }
    }
}

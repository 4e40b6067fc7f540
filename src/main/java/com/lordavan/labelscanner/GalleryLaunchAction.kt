/*
 * Opens the system content picker for images, but only while text recognition is idle; a tap
 * during recognition does nothing.
 */
package com.lordavan.labelscanner

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class GalleryLaunchAction(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val ocrRunning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!ocrRunning.isOcrRunning()) galleryLauncher.launch("image/*")
    }
}

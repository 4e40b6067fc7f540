/*
 * Starts a camera capture through launchCamera, passing the launcher and the photo URI state,
 * unless text recognition is already running.
 */
package com.lordavan.labelscanner

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class OpenCameraAction(
    private val ocrRunning: MutableState<Boolean>,
    private val mainActivity: MainActivity,
    private val ctx: MainActivity,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val photoUri: MutableState<Uri?>,
) : () -> Unit {
    override fun invoke() {
        // The guard means a tap during recognition starts no new capture, so one photo is read at
        // a time.
        if (!ocrRunning.isOcrRunning()) mainActivity.launchCamera(ctx, cameraLauncher, photoUri)
    }
}

/*
 * Suspending wrapper that returns what extractText yields for the image Uri.
 */
package com.lordavan.labelscanner

import android.net.Uri

private suspend fun ocrText(ctx: MainActivity, uri: Uri): String =
    extractText(ctx, uri)

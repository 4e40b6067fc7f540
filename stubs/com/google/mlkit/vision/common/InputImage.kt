// Stand-in for ML Kit's InputImage (not served here): the encoded bytes of an image read through the resolver.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val bytes: ByteArray) {
    companion object {
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
            return InputImage(input.use { it.readBytes() })
        }
    }
}

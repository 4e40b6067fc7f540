// Stand-in for ML Kit's on-device text recognition (not served here): real OCR by Debian's tesseract
// (packages tesseract-ocr, tesseract-ocr-eng), run on the image's bytes.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

/** What was read from an image. */
class Text(val text: String)

class TextRecognizer internal constructor(private val options: TextRecognizerOptions) : Closeable {
    /** Reads the image before returning, so the task it gives is already complete. */
    fun process(image: InputImage): Task<Text> = DoneTask(runCatching { recognize(image) })

    /** Each read runs its own tesseract process, so there is nothing held to release. */
    override fun close() {}

    private fun recognize(image: InputImage): Text {
        val file = File.createTempFile("ocr", ".img")
        try {
            file.writeBytes(image.bytes)
            val process = ProcessBuilder("tesseract", file.path, "stdout", "-l", options.language)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val out = process.inputStream.bufferedReader().use { it.readText() }
            if (process.waitFor() != 0) throw IOException("tesseract could not read the image")
            return Text(out)
        } finally {
            file.delete()
        }
    }
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer(options)
}

private class DoneTask<T>(private val outcome: Result<T>) : Task<T>() {
    override val isComplete = true
    override val isCanceled = false
    override val result: T get() = outcome.getOrThrow()
    override val exception: Exception? get() = outcome.exceptionOrNull() as? Exception

    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        executor.execute { listener.onComplete(this) }
        return this
    }
}

/*
 * Tests that text read from a camera picture or a picked photo is appended to the ingredients
 * field, one scan per line, and that cancelled or empty captures leave the field as it was. The
 * helpers act as the camera and picker apps: they take the intent MainActivity started for a
 * result, write a rendered picture of the text where needed, and send the result back through the
 * shadow, after which the app reads the text from the picture.
 */
package com.lordavan.labelscanner

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /** Plays the camera app: writes the picture where it was asked to and answers. */
    private fun MainActivity.answerCamera(text: String?) {
        // This takes the pending request, so each helper call must follow exactly one click that
        // launched it.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The capture must target a file under cache/captures named label_ followed by digits.
        assertTrue(output.path!!, output.path!!.matches(Regex("/cache/captures/label_\\d+\\.jpg")))
        // On cancel nothing is written to the output uri.
        if (text != null) contentResolver.openOutputStream(output)!!.use { it.write(picture(text)) }
        shadowOf(this).receiveResult(request.intent, if (text != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /** Plays the photo picker: answers with a picture's uri, or nothing when dismissed. */
    private fun MainActivity.answerPicker(text: String?) {
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        // The picked picture is written to the cache directory and returned as a file uri in the
        // result data; a null text returns no data at all.
        val data = text?.let { Intent().setData(Uri.fromFile(File(cacheDir, "picked.png").apply { writeBytes(picture(it)) })) }
        shadowOf(this).receiveResult(request.intent, if (text != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
    }

    @Test
    fun cameraScansAppendOnNewLinesAndCancelReadsNothing() {
        val activity = startApp()
        showActivity(activity) {
            onNodeWithText("Scan with camera").performClick()
            // The first scan fills the empty field, and the second is added on a new line after
            // it, with only the newline between them.
            activity.answerCamera("sugar, gelatin, whey")
            awaitText("gelatin", substring = true)
            onNodeWithText("Scan with camera").performClick()
            activity.answerCamera("rice flour")
            awaitText("rice flour", substring = true)
            val field = onNode(hasSetTextAction())
            field.assertTextEquals("sugar, gelatin, whey\nrice flour")

            onNodeWithText("Scan with camera").performClick()
            // A cancelled capture returns RESULT_CANCELED with nothing written, and the field
            // keeps both lines unchanged.
            activity.answerCamera(null)
            waitForIdle()
            field.assertTextEquals("sugar, gelatin, whey\nrice flour")
        }
    }

    @Test
    fun photoIsAppendedAndBlankPhotoKeepsTypedText() {
        val activity = startApp()
        showActivity(activity) {
            val field = onNode(hasSetTextAction())
            // Typed text is treated like scanned text: the photo's text is appended on the line
            // after it.
            field.performTextInput("water")
            onNodeWithText("Use a photo").performClick()
            activity.answerPicker(null)
            waitForIdle()
            field.assertTextEquals("water")

            onNodeWithText("Use a photo").performClick()
            activity.answerPicker("cocoa butter")
            awaitText("cocoa", substring = true)
            field.assertTextEquals("water\ncocoa butter")

            onNodeWithText("Use a photo").performClick()
            // An empty string renders a blank white image; the app reports that it found no
            // readable text, and the field keeps what it already held.
            activity.answerPicker("")
            awaitText("No readable text found in that image", substring = true)
            field.assertTextContains("water\ncocoa butter")
        }
    }
}

package com.solvolio.utility.android

import android.content.Intent
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Helpers for sharing media with other apps.
 */
object MediaUtility {
    private const val SHARED_IMAGES_DIRECTORY = "shared_images"

    /**
     * Saves the bitmap as a JPEG named after [fileName] in the app's cache, off the main thread,
     * and returns a send intent that carries it.
     */
    suspend fun createImageShareIntent(bitmap: Bitmap, fileName: String): Intent {
        val file = withContext(Dispatchers.IO) {
            val directory = File(ApplicationUtility.getApplicationContext().cacheDir, SHARED_IMAGES_DIRECTORY)
            directory.mkdirs()
            val safeName = fileName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
            val imageFile = File(directory, "$safeName.jpg")
            FileOutputStream(imageFile).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            }
            imageFile
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        ShareUtility.shareFileInIntent(intent, file)
        return intent
    }
}

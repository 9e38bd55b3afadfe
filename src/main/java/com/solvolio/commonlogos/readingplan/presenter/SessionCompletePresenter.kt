/*
 * Presents a completed reading session: it fetches media items for each of the session's Bible
 * readings and prepares an image for sharing. Each public action shows the view's progress bar,
 * runs its work in a coroutine with `defaultErrorHandler`, then hides the bar and calls the view
 * from `Dispatchers.Main`. `getPreviewImageUri` picks which image URL of a media item to display.
 * For sharing, `shareImage` records the share through the shared `mediaItemDao`, then writes the
 * bitmap to a JPEG that the view receives.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.graphics.Bitmap
import android.util.Log
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.readingplan.viewinterface.ISessionCompleteView
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.android.ApplicationUtility
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionCompletePresenter(view: ISessionCompleteView) : CoroutineScopeBase() {

    companion object {
        private const val LIBRARY_CATALOG_ID = "static"
        private const val TAG = "SessionCompletePresente"
    }
    private val view: ISessionCompleteView = view
    private val mediaItemDao = MediaItemDao()

    fun startLoad(sessionInfo: SessionInfo) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            val readings = sessionInfo.readings
            readings?.forEach { readingInfo ->
                val reference = readingInfo.reference
                // A reading is skipped when its reference is null or does not load as an
                // `IBibleReference`.
                if (reference != null && dataTypeManager.tryLoadReference(reference) is IBibleReference) {
                    val mediaItems = mediaItemDao.getMediaItemsForBibleReference(
                        0,
                        null,
                        reference,
                        5,
                        false,
                        LIBRARY_CATALOG_ID,
                    )

                    // Each matching reading posts its own main-thread update, so `view.load` can
                    // run once per reading; a null result or null item list skips it.
                    launch(Dispatchers.Main) {
                        mediaItems?.items?.let {
                            view.load(it, readingInfo)
                        }
                    }
                }
            }

            // This is launched after the loop, so it comes after every per-reading launch.
            launch(Dispatchers.Main) {
                view.showProgressBar(false)
            }
        }
    }
    /**
     * Preview formats are tried before full formats. Within each list, entries wider than `width`
     * are dropped and the largest remaining area wins. For example, with `width` 400, previews of
     * 300x200 and 500x300 leave only 300x200, and its URI is returned.
     */
    fun getPreviewImageUri(mediaItem: MediaItemDto, width: Int): String? {
        // Find all preview formats that fit within the target width
        val previewImages = mediaItem.previewFormats
            ?.filter {
                it.width!! <= width
            }
            ?.toMutableList()

        previewImages?.sortByDescending {
            it.width!! * it.height!!
        }

        // Check if preview images match criteria
        if (previewImages?.isNotEmpty() == true) {
            // If the winning preview has no file, this returns null without trying `formats`.
            return previewImages[0].file?.uri
        }

        // Find all static formats that fit within the target width
        val imageMedia = mediaItem.formats
            ?.filter {
                it.width!! <= width
            }
            ?.toMutableList()

        imageMedia?.sortByDescending {
            it.width!! * it.height!!
        }

        // Check if static images match criteria
        if (imageMedia?.isNotEmpty() == true) {
            return imageMedia[0].file?.uri
        }

        return null
    }

    fun shareImage(bitmap: Bitmap, mediaItem: MediaItemDto, resourceId: String, reference: String?) {
        view.showProgressBar(true)
        launch(defaultErrorHandler) {
            // Without an id, the progress bar is hidden and nothing reaches the view.
            if (mediaItem.id == null) {
                launch(Dispatchers.Main) {
                    view.showProgressBar(false)
                }
                return@launch
            }
            // The bitmap file is written even when this returns null, but the view is told only
            // when it is non-null.
            val sharedItem = mediaItemDao.shareImage(mediaItem.id!!, resourceId, reference, null)
            val imageFile = writeBitmap(bitmap)
            Log.i(TAG, imageFile.absolutePath)

            launch(Dispatchers.Main) {
                view.showProgressBar(false)
                if (sharedItem != null) {
                    view.onImageReadyToShare(sharedItem, imageFile)
                }
            }
        }
    }

    private fun writeBitmap(bitmap: Bitmap): File {
        val outputImageFormat = Bitmap.CompressFormat.JPEG
        val imageFileExtension = ".jpg"

        // Names have one-second resolution, so two shares in the same second write to the same
        // file.
        val dtf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
        val date = dtf.format(Calendar.getInstance().time)
        val fileName = "VerseOfTheDay $date$imageFileExtension"

        val cacheDir = ApplicationUtility.getApplicationContext().externalCacheDir
        val imageFile = File(cacheDir, fileName)
        FileOutputStream(imageFile).use {
            // The JPEG is written at quality 85; `use` closes the stream even if compression
            // throws.
            bitmap.compress(outputImageFormat, 85, it)
            it.flush()
        }
        return imageFile
    }
}

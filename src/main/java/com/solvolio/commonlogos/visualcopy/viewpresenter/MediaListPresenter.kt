package com.solvolio.commonlogos.visualcopy.viewpresenter

import android.util.Log
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListView
import com.solvolio.datatypes.CommonDataTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaListPresenter(val view: IMediaListView) : CoroutineScopeBase() {
    private val mediaItemDao = MediaItemDao()
    private lateinit var visualCopyData: VisualCopyData
    private var lastTotal = 0

    companion object {
        private const val TAG = "MediaListPresenter"
    }

    /**
     * Gets the uri of the largest image no wider than the given width
     */
    fun getPreviewImageUri(mediaItem: MediaItemDto, width: Int): String? {
        // check preview formats
        mediaItem.previewFormats?.filter {
            it.width!! <= width
        }?.toMutableList()?.apply {
            if (this.size > 1) {
                // Largest by pixel area, so 300x200 (60000) is chosen before 320x100 (32000).
                this.sortByDescending { sortMe ->
                    sortMe.width!! * sortMe.height!!
                }
            }
        }?.let { previewsLessThanMaxWidth ->
            if (previewsLessThanMaxWidth.isNotEmpty()) {
                return previewsLessThanMaxWidth.first().file?.uri
            }
        }

        // if you can't find one of those, check full formats
        mediaItem.formats?.filter {
            it.width!! <= width
        }?.toMutableList()?.apply {
            if (this.size > 1) {
                this.sortByDescending { sortMe ->
                    sortMe.width!! * sortMe.height!!
                }
            }
        }?.let { previewsLessThanMaxWidth ->
            if (previewsLessThanMaxWidth.isNotEmpty()) {
                return previewsLessThanMaxWidth.first().file?.uri
            }
        }
        return null
    }

    /**
     * Sets the selected mediaItem on the VisualCopyData object
     * which is used by other components to get data about the selected picture
     */
    fun setSelectedMediaItem(mediaItem: MediaItemDto) {
        // initialize() must run first, or the lateinit access throws.
        visualCopyData.mediaItem = mediaItem
    }

    fun initialize(data: VisualCopyData) {
        this.visualCopyData = data
    }

    /**
     * Gets the correct data given what was passed into the intent
     * Be careful here!! Order of if/else statements is very important
     */
    fun startListLoad(offset: Int, searchText: String?) {
        // If we've already loaded everything, don't load more.
        if (offset > 0 && offset >= lastTotal) return

        view.showProgressBar(true)

        launch(defaultErrorHandler) {
            // change the search text to a serialRef if it looks like its a serialRef
            visualCopyData.serialRefFromSearch = null
            searchText?.let { possibleSerialRef ->
                try {
                    val parsedReference = CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(possibleSerialRef)
                    visualCopyData.serialRefFromSearch = parsedReference.saveToString()
                } catch (e: Exception) {
                    // can't parse so don't change the search text
                    Log.e(TAG, "Error parsing reference from search text.", e)
                }
            }



            // Order decides precedence: a reference parsed from the search beats a plain topic
            // search, which beats the reference and resource passed in.
            val mediaItemsResponse = when {
                visualCopyData.serialRefFromSearch != null -> {
                    mediaItemDao.getMediaItemsForBibleReference(offset, visualCopyData.resourceId, visualCopyData.serialRefFromSearch)
                }
                !searchText.isNullOrEmpty() -> {
                    mediaItemDao.getMediaItemsForTopic(offset, searchText)

                }
                visualCopyData.serialRef != null && visualCopyData.selectedText == null -> {
                    mediaItemDao.getMediaItemsForBibleReference(offset, visualCopyData.resourceId, visualCopyData.serialRef)
                }

                visualCopyData.serialRef != null && visualCopyData.resourceId != null && visualCopyData.selectedText != null -> {
                    mediaItemDao.getMediaItemsForSelectedTextFromBible(offset, visualCopyData.resourceId, visualCopyData.serialRef)
                }
                visualCopyData.serialRef == null && visualCopyData.resourceId != null -> {
                    mediaItemDao.getMediaItemsForSelectedTextFromOther(offset, visualCopyData.resourceId)
                }
                // A null or empty search text with no reference or resource loads the default
                // media items.
                visualCopyData.serialRef == null && visualCopyData.resourceId == null && searchText.isNullOrEmpty() -> {
                    mediaItemDao.getMediaItems(offset)
                }
                else -> {
                    null
                }
            }
            // A null response sets lastTotal to 0, which blocks every later page with offset above
            // 0 until a new offset-0 load.
            lastTotal = mediaItemsResponse?.total ?: 0 //get total available items
            // View calls are made on the main thread.
            launch(Dispatchers.Main) {
                mediaItemsResponse?.items?.let { items ->
                    view.load(items, offset + items.size)
                }
                view.showProgressBar(false)
            }
        }
    }

}

/*
 * Drives a visual-copy screen: it works out a resource and reference from VisualCopyData, loads
 * every layout of one media item, and turns the chosen layout's fields into text values that
 * MediaItemDao uses to render and share the image. Calls have to come in order. initialize fills
 * in the text taken from the resource and then loads the media set. setAspectRatio picks mediaItem
 * and its preview file and rebuilds smartMediaFieldData, and only after that do renderImage and
 * shareImage have fields to send. State is shared through the presenter's fields, and results
 * reach IMediaItemView through coroutines launched on the main dispatcher, each paired with
 * showProgressBar on and off.
 */
package com.solvolio.commonlogos.visualcopy.viewpresenter

import android.graphics.Bitmap
import android.util.Log
import com.lansavio.visualcopyapi.v1.models.Layout
import com.lansavio.visualcopyapi.v1.models.MediaFileDto
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.lansavio.visualcopyapi.v1.models.SmartMediaFieldValueDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.visualcopy.model.MediaItemDao
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaItemView
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldEnums.Name
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.utility.LibraryCatalogUtility
import com.solvolio.digitallibrary.utility.ResourceTextRangeUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MediaItemPresenter(val view: IMediaItemView) : CoroutineScopeBase() {

    companion object {
        private const val TAG = "MediaItemPresenter"
    }

    private lateinit var visualCopyData: VisualCopyData

    private lateinit var mediaItem: MediaItemDto
    /**
     * Every server call for the media set, rendering and sharing goes through this one DAO.
     */
    private val mediaItemDao: MediaItemDao = MediaItemDao()

    private lateinit var mediaFile: MediaFileDto

    // Collection of same media items with different aspect ratios
    private val mediaItemSet = mutableMapOf<Layout, MediaItemDto>()

    /**
     * Filled in by initialize and read later as field defaults in createSmartMediaFieldData and as
     * arguments to shareImage; each stays null when its source is missing.
     */
    private var serialRef: String? = null
    private var resourceId: String? = null
    private var abbrevTitle: String? = null
    private var authors: List<String>? = null
    private var verse: String? = null
    private var verseContent: String? = null
    private var reference: IDataTypeReference? = null

    /**
     * Set only after initialize has finished its resource work, so the public actions are ignored
     * until then.
     */
    private var initialized = false;

    /**
     * Rebuilt only by createSmartMediaFieldData, which runs from setAspectRatio, so it stays empty
     * until a layout is chosen and renderImage reports onImageNotRendered until then.
     */
    val smartMediaFieldData: MutableList<SmartMediaFieldData> = mutableListOf()

    fun initialize(data: VisualCopyData) {

        visualCopyData = data

        val context = ApplicationUtility.getApplicationContext()
        val keyLinkManager = LogosServices.getKeyLinkManager(context)

        // Any exception not caught below goes to defaultErrorHandler, and then initialized is
        // never set.
        launch(defaultErrorHandler) {

            var resource: Resource? = null

            try {
                // A reference that came from search is always shown in the preferred Bible,
                // whatever resource the data names.
                if (visualCopyData.serialRefFromSearch != null) {

                    serialRef = visualCopyData.serialRefFromSearch
                    resource = LogosServices.getOpenResourceHelper().openResource(keyLinkManager.getPreferredBibleResourceId())

                } else {

                    serialRef = visualCopyData.serialRef

                    // An explicit resource id wins over isBible; with neither, resource stays null
                    // and only the media set gets loaded.
                    resource = if (visualCopyData.resourceId != null) {
                        LogosServices.getOpenResourceHelper().openResource(visualCopyData.resourceId)
                    } else if (visualCopyData.isBible) {

                        LogosServices.getOpenResourceHelper().openResource(keyLinkManager.getPreferredBibleResourceId())
                    } else {
                        null
                    }
                }
            } catch (ex: Exception) {

                Log.e(TAG, "Failed to acquire a resource.")
            }

            // Null when no resource was opened or opening threw, which skips both branches below.
            resourceId = resource?.resourceId

            // With a resource and a reference, load the verse, its text and the abbreviated title;
            // with only a resource, load its authors.
            if (resource != null && serialRef != null) {


                reference =
                    LogosServices.getDataTypeManager(context).tryLoadReference(serialRef!!)

                // The rendered reference text is what fills the REFERENCE and PASSAGE_REFERENCE
                // fields.
                verse = reference?.renderCurrentLocalePlainText()

                val keyLinkRequest = KeyLinkRequest(reference, resource, true, false)

                resourceId?.let { resourceId ->
                    SinaiLock.lock(resourceId).use {
                        val keyLinkingResult = keyLinkManager.keyLink(keyLinkRequest)

                        val textRange = keyLinkingResult.getTextRange()
                        val markupRange = textRange.getRichTextContent(WorkState.NONE)
                        verseContent = ResourceTextRangeUtility.loadTextRangePlainText(
                            markupRange,
                            WorkState.NONE
                        )
                    }
                }


                abbrevTitle = LibraryCatalogUtility.getAbbreviatedResourceTitle(resourceId)

            } else if (resource != null) {
                val resourceFieldSet = ResourceFieldSet(ResourceField.AUTHORS)
                authors = CommonLogosServices.getLibraryCatalog()
                    .getResourceInfo(resourceId, resourceFieldSet)?.authors
            }

            initialized = true
            // The media set is loaded on the main dispatcher because it calls the view directly in
            // its single-item branch.
            launch(Dispatchers.Main) {
                loadMediaSet()
            }
        }
    }

    private suspend fun loadMediaSet() = coroutineScope {

        if (!isValid() || !initialized) {
            return@coroutineScope
        }

        view.showProgressBar(true)

        // With no set id, only the item's own layout is offered, and the set is the item alone.
        if (visualCopyData.mediaItem!!.setId == null) {
            // If the item has no layout, nothing is offered and only the progress bar is hidden.
            if (visualCopyData.mediaItem!!.layout != null) {

                val singleItemAspects = listOf(visualCopyData.mediaItem!!.layout!!)
                mediaItemSet[singleItemAspects[0]] = visualCopyData.mediaItem!!
                val singleItemRatios = listOf(Layout.toAspectRatio(singleItemAspects[0]))

                visualCopyData.aspectRatio = singleItemAspects[0]

                view.showProgressBar(false)
                view.onMediaSetReady(singleItemAspects, singleItemRatios)
            }
            view.showProgressBar(false)
            return@coroutineScope
        }

        // The child coroutine inherits the main dispatcher, so the DAO fetch and the view calls
        // below share its context.
        launch {
            val aspectRatios: MutableList<String> = mutableListOf()
            val aspects: MutableList<Layout> = mutableListOf()


            val mediaList = mediaItemDao.getMediaItemSet(visualCopyData.mediaItem!!.setId!!)

            if (mediaList != null) {

                for (item in mediaList) {

                    // Items without a layout are skipped, and a later item with the same layout
                    // replaces the earlier one in the map.
                    item.layout?.let { aspect ->
                        mediaItemSet[aspect] = item
                        aspects.add(aspect)
                        aspectRatios.add(Layout.toAspectRatio(aspect))
                    }
                }

                if (mediaItemSet.isEmpty()) {
                    launch(Dispatchers.Main) { view.showProgressBar(false) }
                    return@launch
                }

                //Update Current media item & file to match the default (or first) aspect layout
                if (!mediaItemSet.containsKey(visualCopyData.aspectRatio)) {
                    if (mediaItemSet.containsKey(Layout.WIDESCREEN)) {
                        visualCopyData.aspectRatio = Layout.WIDESCREEN
                    } else {
                        visualCopyData.aspectRatio = mediaItemSet.values.first().layout!!
                    }
                }

                // getValue cannot throw here because the branch above guarantees the key is
                // present.
                mediaItem = mediaItemSet.getValue(visualCopyData.aspectRatio)

                updateMediaFile()

                launch(Dispatchers.Main) {
                    view.showProgressBar(false)
                    view.onMediaSetReady(aspects, aspectRatios)
                }
            }
        }
    }

    fun renderImage() {

        if (!isValid() || !initialized) {
            return
        }

        view.showProgressBar(true)

        launch(defaultErrorHandler) {
            val renderedByteArray: ByteArray?

            if (mediaItem.id != null && !smartMediaFieldData.isNullOrEmpty()) {
                // Sends width before height, taken from the preview file that updateMediaFile
                // chose.
                renderedByteArray = mediaItemDao.renderImage(
                    mediaItem.id!!,
                    getPreviewFileWidth(), getPreviewFileHeight(),
                    getFields()
                )

                launch(Dispatchers.Main) {
                    view.showProgressBar(false)
                    // A null result from the DAO hides the progress bar without telling the view
                    // anything else.
                    if (renderedByteArray != null) {
                        view.onImageRendered(renderedByteArray)
                    }
                }

            } else {
                launch(Dispatchers.Main) {
                    view.showProgressBar(false)
                    view.onImageNotRendered()
                }
            }
        }
    }

    /**
     * getValue throws NoSuchElementException for a layout that was not loaded into mediaItemSet.
     * The order matters: the media file must be updated before the fields are rebuilt, because
     * each field records the preview size.
     */
    fun setAspectRatio(layout: Layout) {
        visualCopyData.aspectRatio = layout
        mediaItem = mediaItemSet.getValue(layout)
        updateMediaFile()
        createSmartMediaFieldData()
    }

    fun shareImage(bitmap: Bitmap) {

        if (!isValid() || !initialized) {
            return
        }

        view.showProgressBar(true)

        launch(defaultErrorHandler) {
            val imageUrl: String?

            imageUrl =
                if (mediaItem.id != null) mediaItemDao.shareImage(
                    mediaItem.id!!,
                    resourceId, serialRef, getFields()
                ) else {
                    launch(Dispatchers.Main) { view.showProgressBar(false) }
                    return@launch
                }

            // The bitmap is written after the DAO returns, whatever its result, but the view is
            // only given the file when a URL came back.
            val imageFile = writeBitmap(bitmap)

            Log.i(TAG, imageFile.absolutePath)

            launch(Dispatchers.Main) {
                view.showProgressBar(false)

                if (imageUrl != null) {
                    view.onImageReadyToShare(imageUrl, imageFile)
                }
            }
        }
    }

    private fun createSmartMediaFieldData() {
        // Each field defaults to its localized name unless a better value is known.
        smartMediaFieldData.clear()
        mediaItem.fields?.let { fields ->
            for (field in fields) {

                val fieldName = Name.fromString(field.name)
                var fieldValue: String = Name.toLocale(fieldName)

                if (visualCopyData.textFieldMap.containsKey(fieldName)) {
                    fieldValue = visualCopyData.textFieldMap.getValue(fieldName)
                } else {
                    val abbrevTitleValue = abbrevTitle
                    val authorValue = authors

                    if (fieldName == Name.ABBREVIATED_TITLE && abbrevTitleValue != null) {
                        fieldValue = abbrevTitleValue
                    } else if (fieldName == Name.AUTHOR && !authorValue.isNullOrEmpty()) {
                        // Catalog authors are turned from last-first into first-last and joined
                        // with "; "; for example "Last, First" and "Solo" become "First Last;
                        // Solo".
                        val orderedAuthors = authorValue.map { getNameInFirstLastOrder(it) }

                        fieldValue = orderedAuthors.joinToString("; ")
                    } else if ((fieldName == Name.BODY_TEXT || fieldName == Name.QUOTE)) {
                        if (visualCopyData.selectedText != null) {
                            fieldValue = visualCopyData.selectedText!!
                        } else if (verseContent != null) {
                            fieldValue = verseContent!!
                        }
                    } else {

                        val verseLocal = verse
                        if ((fieldName == Name.REFERENCE || fieldName == Name.PASSAGE_REFERENCE)
                            && verseLocal != null
                        ) {

                            fieldValue = verseLocal

                        } else if (fieldName == Name.TITLE && mediaItem.title != null) {

                            fieldValue = mediaItem.title!!
                        }
                    }
                }

                // Here height is passed before width, the opposite of the order renderImage uses,
                // and original must be non-null or this throws.
                val fieldData = SmartMediaFieldData(
                    field, mediaItem.original!!,
                    getPreviewFileHeight(), getPreviewFileWidth(), Name.toLocale(fieldName), fieldValue
                )

                smartMediaFieldData.add(fieldData)
            }
        }
    }

    fun getFields(): List<SmartMediaFieldValueDto> {
        val smartMediaFields = mutableListOf<SmartMediaFieldValueDto>()

        for (smartMediaFieldData in smartMediaFieldData) {
            // Each field is sent as its name, its current value and the text form of its kind.
            smartMediaFields.add(SmartMediaFieldValueDto(smartMediaFieldData.name, smartMediaFieldData.value, smartMediaFieldData.kind.toString()))
        }

        return smartMediaFields
    }


    private fun getNameInFirstLastOrder(author: String): String {
        // Only the first two parts are swapped: "A, B" gives "B A", "A, B, C" gives "B A C", and a
        // name without ", " is returned unchanged.
        val nameParts = author.split(", ").toMutableList()

        if (nameParts.size < 2) {
            return author
        }

        val firstIndex = 0
        val secondIndex = 1

        var temp = nameParts[firstIndex]
        nameParts[firstIndex] = nameParts[secondIndex]
        nameParts[secondIndex] = temp

        return nameParts.joinToString(" ")
    }

    fun updateMediaFile() {
        // Pick the largest format that is at most 1024 pixels wide

        val filterFormats = mediaItem.formats?.filter { it.width!! <= 1024 }?.toMutableList()

        if (!filterFormats.isNullOrEmpty() && filterFormats.size > 1) {
            // Sorting is by area, not width. For example, 640x360, 1024x576 and 1920x1080 first
            // filter to the two narrower ones, and then 1024x576 wins with 589,824 pixels against
            // 230,400.
            filterFormats.sortByDescending { it.width!! * it.height!! }
        }

        // Falls back to a placeholder so that mediaFile is always set once this has run; a format
        // with a null width throws in the filter above.
        mediaFile = filterFormats?.firstOrNull()?.file ?: MediaFileDto(0, 0, "", "")
    }

    fun getAspectRatio(): Layout? {
        return visualCopyData.aspectRatio
    }

    fun writeBitmap(bitmap: Bitmap) : File {
        // The name has one-second resolution, so two shares within the same second write to the
        // same file name in the external cache.
        val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
        val calendar = Calendar.getInstance()
        val getFileName = "VisualCopy-" + formatter.format(calendar.getTime()) + ".jpg"

        val applicationContext = ApplicationUtility.getApplicationContext()


        FileOutputStream(
            File(
                applicationContext.externalCacheDir,
                getFileName
            )
        ).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            stream.flush()

            return File(
                applicationContext.externalCacheDir,
                getFileName
            )
        }
    }

    fun getSelectedMediaUri(): String {
        // These getters throw if updateMediaFile has not yet run, because mediaFile is lateinit,
        // or if the chosen file lacks the value.
        return mediaFile.uri!!
    }

    fun getPreviewFileHeight(): Int {
        return mediaFile.height!!
    }

    fun getPreviewFileWidth(): Int {
        return mediaFile.width!!
    }

    private fun isValid(): Boolean {
        // This only checks that a media item was supplied; the callers check readiness separately
        // through initialized.
        return visualCopyData.mediaItem != null
    }
}

/*
 * Presenter for the reference scanner results screen. load reads a worksheet section's stored
 * JSON, turns each parsed OcrResults into a one-item PassageGroup, and remembers which OcrResults
 * each passage came from. It also builds a flat PassageListItemDto list that the save dialogs use.
 * Background work is launched with defaultErrorHandler, and every view update is posted through
 * launch(Dispatchers.Main). A clicked passage is mapped back to its scan result to open a
 * resource, and rescan removes the capture and its section before returning to the scanner.
 */
package com.solvolio.referencescanner.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log

import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.model.PassageGroup
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListItemClickListener
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.model.OcrResults
import com.solvolio.referencescanner.viewinterface.IReferenceScannerResultView
import com.solvolio.richtext.RichTextToSpannableString
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.ReferenceScannerScreen
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager

import java.io.File
import java.io.FileNotFoundException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Passes itself to each PassageListAdapter it creates, so passage clicks and the compact-mode
 * query come back to this class.
 */
class ReferenceScannerResultPresenter(
    val view: IReferenceScannerResultView,
    val saveAsPassageListView: SaveAsPassageListView
) : IPassageListItemClickListener, CoroutineScopeBase() {

    private var mode = PassageListPresenter.PassageListMode.MEDIUM
    private var sort = SortOrder.NONE
    private lateinit var passageGroups: List<PassageGroup>
    private var imagePath: String? = null
    private var section: WorksheetSection? = null
    private val passageListDao = PassageListDao()
    private var rescanPressed = false
    /**
     * Keyed by the first PassageData of each group; onPassageClicked finds the scan result only
     * when the adapter hands back a key equal to one stored here.
     */
    private var resultsMap = mutableMapOf<PassageData, OcrResults>()
    /**
     * Stays null until load finishes, and onSaveClicked shows no dialog while it is null.
     */
    private var references: List<PassageListItemDto>? = null

    /**
     * Tracks the mode toggled by onModeClicked.
     */
    override fun isCompact() = (mode == PassageListPresenter.PassageListMode.COMPACT)

    fun load(sectionId: String) {
        val results = mutableListOf<OcrResults>()
        // Shows the spinner right away, while parsing runs in the separate coroutine below.
        launch(Dispatchers.Main) {
            view.progressBarVisible(true)
        }
        launch(defaultErrorHandler) {
            // Throws inside the coroutine when the id matches no section, so the list is never
            // built.
            section = WorkspaceManager.getWorksheetSectionForId(sectionId)!!
            val parameters = ParametersDictionary(section!!.settings)
            val responseJson = parameters["ReferenceScannerJsonResults"]

            // With no stored JSON, the code goes on with an empty list, and the view gets an empty
            // adapter and a count of 0.
            if (responseJson == null) {
                Log.e("ReferenceScannerResult", "No results. Section id: $sectionId")
            } else {
                val jSONArray = JSONObject(responseJson).getJSONArray("references")
                for (index in 0 until jSONArray.length()) {
                    val ocrResults = OcrResults.createOcrResults(jSONArray.getJSONObject(index))
                    // Entries that createOcrResults cannot parse are dropped, so the count shown
                    // covers only parsed references.
                    if (ocrResults != null) {
                        results.add(ocrResults)
                    }
                }
            }

            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

            passageGroups = results.map { result ->
                val passageGroup = createPassageGroup(result, dataTypeManager)
                // createPassageGroup always makes exactly one item, so items[0] is the only
                // passage in the group.
                resultsMap[passageGroup.items[0]] = result
                passageGroup
            }
            // One DTO per passage, holding its data type's serialized string, in the original scan
            // order.
            references = passageGroups.flatMap { referenceGroup ->
                referenceGroup.items.map { passageData ->
                    PassageListItemDto(passageData.dataType.saveToString())
                }
            }
            launch(Dispatchers.Main) {
                val adapter = PassageListAdapter(this@ReferenceScannerResultPresenter, view.context!!, passageGroups)
                view.setAdapter(adapter)

                view.setPassagesCount(results.size)
                // A missing capture location becomes "", which setImagePreview skips, so no image
                // is set.
                imagePath = ParametersDictionary(section!!.settings)["CaptureFileLocation"]
                if (imagePath != null) {
                    setImagePreview(imagePath!!)
                } else {
                    setImagePreview("")
                }

                view.progressBarVisible(false)
            }
        }
    }

    fun getSelectedSort() : Int {
        return sort.ordinal
    }

    fun onModeClicked() {
        mode = when (mode) {
            PassageListPresenter.PassageListMode.MEDIUM -> PassageListPresenter.PassageListMode.COMPACT
            PassageListPresenter.PassageListMode.COMPACT -> PassageListPresenter.PassageListMode.MEDIUM
        }
        view.setListMode(mode)
    }

    /**
     * Deletion is launched asynchronously, but the section is removed before navigating. Excluding
     * the screen from history keeps Back from returning to these results.
     */
    fun onRescanClicked(screenNavigator: ScreenNavigator) {
        rescanPressed = true
        deleteFiles()
        updateWorkspace()
        screenNavigator.buildNavigation(ReferenceScannerScreen()).excludeFromHistory().go()
    }

    fun onSaveClicked() {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val passageListsDto = passageListDao.getPassageLists()
            launch(Dispatchers.Main) {
                // With no existing passage lists the user can only create a new one; otherwise a
                // bottom sheet offers the existing lists.
                if (passageListsDto.passageLists.isNullOrEmpty()) {
                    references?.let { saveAsPassageListView.showNewPassageListDialog(it) }
                } else {
                    references?.let { saveAsPassageListView.showBottomSheetDialog(it) }
                }
                view.progressBarVisible(false)
            }
        }
    }

    fun onSortClicked(sort: SortOrder, groups: List<PassageGroup>) {
        this.sort = sort
        if (sort == SortOrder.REFERENCE) {
            // Sorts the first item of each group by reference and rebuilds one-item groups.
            // passageGroups and references stay in scan order, so saving keeps the original order.
            val groupsCopy : MutableList<PassageData> = groups.map { group -> group.items[0] }.toMutableList()
            groupsCopy.sortWith { o1: PassageData, o2: PassageData ->
                o1.dataType.compareToUnconvertedDataTypeReference(o2.dataType, true)
            }
            val passageGroups = groupsCopy.map { item -> PassageGroup("", listOf(item)) }
            launch(Dispatchers.Main) {
                val adapter = PassageListAdapter(this@ReferenceScannerResultPresenter, view.context!!, passageGroups)
                view.setAdapter(adapter)
            }
        } else if (sort == SortOrder.NONE) {
            // Choosing NONE restores scan order by reloading and re-parsing the section.
            section?.let { load(it.id) }
        }
    }

    /**
     * Replaces the settings of a matching resource section with these settings, re-serialized
     * through ParametersDictionary, and notifies WorkspaceManager.
     */
    fun updateReferencePositionInSettings(settings: String) {
        val similarResourceSection = WorkspaceManager.findSimilarResourceWorksheetSection(settings)
        if (similarResourceSection != null) {
            val updatedSettings = ParametersDictionary(settings)
            similarResourceSection.settings = updatedSettings.toString()
            WorkspaceManager.worksheetSectionUpdated(similarResourceSection)
        }
    }

    override fun onPassageClicked(passageData: PassageData) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val results = resultsMap[passageData]
            if (results != null) {
                val settings = ParametersDictionary()
                settings[""] = "Resource"
                // Uses the resource the scan matched; without scanned contents it falls back to
                // the user's preferred Bible.
                val resourceId = results.referenceScannerContents?.resourceId ?: getPreferredBibleId()
                settings["Id"] = resourceId
                settings["Reference"] = results.referenceScannerReference.raw
                val settingsString = settings.toString()
                // The worksheet index is looked up off the main thread, and both the index and the
                // settings are passed to the view for navigation.
                val worksheetIndex = WorkspaceManager.getWorksheetIndex(settingsString)

                launch(Dispatchers.Main) {
                    view.progressBarVisible(false)
                    view.goToScreen(worksheetIndex, settings.toString())
                }
            }
        }
    }

    private fun createPassageGroup(ocrResults: OcrResults, dtm: IDataTypeManager): PassageGroup {
        // Parses the raw reference text into a data type; the display string and plain-text body
        // travel with it for the list row.
        val reference = dtm.tryLoadReference(ocrResults.referenceScannerReference.raw)
        // The body is the rich-text XML flattened to plain text, or null when the result has no
        // contents.
        val body = ocrResults.referenceScannerContents?.richTextXml?.let {
            RichTextToSpannableString.spannableStringFromRichText(it)
        }?.toString()
        val items = listOf(PassageData(reference, ocrResults.referenceScannerReference.display, body))
        return PassageGroup("", items)
    }

    private fun getPreferredBibleId(): String {
        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        return keyLinkManager.preferredBibleResourceId
    }

    private fun setImagePreview(imagePath: String) {
        if (imagePath.isNotEmpty()) {
            try {
                val imageBitmap = BitmapFactory.decodeFile(imagePath)
                val exif = ExifInterface(imagePath)
                val rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                // Only the three rotate tags map to an angle; normal, mirrored, missing or unknown
                // orientations all give 0.
                val rotationInDegrees = when (rotation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90.0f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180.0f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270.0f
                    else -> 0.0f
                }
                view.setImage(rotateImage(imageBitmap, rotationInDegrees))
            } catch (e: FileNotFoundException) {
                Log.e("ReferenceScannerResult", "File not found for reference scanner image for worksheet. $e")
            }
        }
    }

    private fun rotateImage(bitmap: Bitmap, angle: Float): Bitmap {
        // Scale so the image's displayed height (after rotation) matches the view's image height
        val imageHeight = view.getImageHeight()
        var scale = (imageHeight / bitmap.height)
        // A 90° or 270° turn makes the bitmap's width its displayed height, so a 4000-wide,
        // 3000-high photo tagged 90° is scaled by imageHeight divided by 4000 instead of 3000.
        if (angle == 90.0f || angle == 270.0f) {
            scale = (imageHeight / bitmap.width)
        }
        val matrix = Matrix()
        matrix.postScale(scale.toFloat(), scale.toFloat())
        // Rotation is applied after scaling, and createBitmap with filtering returns a new
        // transformed bitmap.
        matrix.postRotate(angle)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun deleteFiles() {
        // When load has not yet set imagePath, nothing is deleted.
        launch(defaultErrorHandler) {
            imagePath?.let {
                val file = File(it)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    private fun updateWorkspace() {
        section?.let {
            // The reference scanner worksheet's index is read before the section is removed.
            val refScannerSection = WorkspaceManager.getReferenceScannerWorksheetIndex(it.settings)
            WorkspaceManager.removeWorksheetSection(it)
            // Selects the worksheet just before it, clamped at 0: index 3 selects 2, and index 0
            // selects 0.
            WorkspaceManager.setSelectedWorksheet((refScannerSection - 1).coerceAtLeast(0))
        }
    }

    companion object
}

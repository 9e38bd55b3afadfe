/*
 * Builds the omnibox list items for favorites, tied to the resource given to prepare. prepare
 * starts an async job in this coroutine scope that loads the resource's parsable milestone data
 * types and its verse map. getItems awaits that job, then finds favorites either by Bible
 * reference or by keyword, and wraps each one in an action item that navigates through the
 * presenter. clear swaps in a job that yields false, so later getItems calls skip the query.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

class FavoritesFactory(
        val presenter: OmniboxPresenter,
        val context: Context,
        coroutineContext: CoroutineContext)
    : CoroutineScopeContinuedBase(coroutineContext),
        IResourceOmniboxItemFactory {

    private var resourceInfo: IResourceInfo? = null
    private var verseMapData: VerseMapData? = null
    private var resourceMilestoneDataTypes: List<IDataType> = emptyList()
    /**
     * This is reassigned by every prepare and clear. Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataPrepared: Deferred<Boolean>
    private val favoriteTypeHelper = FavoriteTypeHelper()

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d("FavoritesFactory", "Favorites prepare")
        this.resourceInfo = resourceInfo
        // The fields set inside this job are read by getItems only after it awaits the job. That
        // await is what makes them ready to use.
        dataPrepared = async {
            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            val dataTypeIds = LogosServices.getLibraryCatalog().getMilestoneDataTypes(resourceInfo.resourceId)
            // Only data types whose canParse() is true are kept, because
            // getBibleReferenceIfInResource uses them to parse user input.
            resourceMilestoneDataTypes = dataTypeIds.map { dataTypeManager.getDataType(it) }.filter { it.canParse() }
            verseMapData = getVerseMapData(resourceInfo.resourceId)
            true
        }
    }

    override fun clear() {
        // Returning false from a completed job keeps the lateinit field set while telling getItems
        // to add no favorites.
        dataPrepared = async { false }
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d("FavoritesFactory", "Favorites getitems start")
        val actions: MutableList<OmniboxListItem> = mutableListOf()
        // If the prepare job threw, await rethrows that exception here.
        if (dataPrepared.await()) {
            val reference = getBibleReferenceIfInResource(inputText)
            // The reference query runs only when the input parses as a reference and also looks
            // like it has a chapter or range. Otherwise the raw text is searched as keywords.
            val favorites = if (reference != null && REF_WITH_CHAPTER_OR_RANGE.containsMatchIn(inputText)) {
                FavoritesReferenceQuery(reference, verseMapData).getFavorites()
            } else {
                FavoritesKeyWordQuery(inputText).getFavorites()
            }
            actions.addAll(favorites.map {
                OmniboxActionListItem(
                        it.title,
                        favoriteTypeHelper.getIconFor(it),
                        action = {
                            showFavorite(it.appCommand)
                        }
                )
            })
        }
        Log.d("FavoritesFactory", "Favorites getitems end")
        return actions.prependIfNotEmpty(OmniboxHeaderListItem(getString(R.string.favorites_feature_title)))
    }

    internal fun showFavorite(favoriteAppCommandParametersDictionary: ParametersDictionary) {
        presenter.navigateToFavorite(favoriteAppCommandParametersDictionary)
    }

    private fun getBibleReferenceIfInResource(inputText: String): IBibleReference? {
        // Data types are tried in list order. The first one that yields an IBibleReference wins,
        // and non-reference parse results are skipped.
        for (dataType in resourceMilestoneDataTypes) {
            val parseResult = dataType.currentLocaleFormatInfo.parseReference(inputText)
            if (parseResult is IBibleReference) {
                Log.d("FavoritesFactory", "Data type: $dataType parsed $parseResult")
                return parseResult
            }
        }

        return null
    }

    private fun getVerseMapData(resourceId: String): VerseMapData? {
        val openResourceHelper = LogosServices.getOpenResourceHelper()
        val openedResource = openResourceHelper.openResource(resourceId, true)
        // Returns null when openResource gives no resource.
        return openedResource?.loadVerseMap(WorkState.NONE)
    }

    companion object {
        /**
         * This needs at least two characters, then one or more digits 1–9 or hyphens, anywhere in
         * the text. For example, "Jn 3" matches through "Jn " plus "3", while "Jn" and "Gen 0" do
         * not.
         */
        private val REF_WITH_CHAPTER_OR_RANGE = Regex(".{2,}[1-9-]+")
    }
}

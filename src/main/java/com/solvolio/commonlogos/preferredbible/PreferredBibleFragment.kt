/*
 * Builds on ResourceListFragment with the inline search bar and active-row marking turned on.
 * loadBibles first marks the Bible that KeyLinkManager reports as preferred. It then runs
 * BiblesLoader, which reads the catalog's candidates and hands them to setResourceInfos through
 * loaderCallbacks. Picking a row stores the preference, marks the row, may offer a download, and
 * returns the open command through ScreenNavigator. An account change clears the list in the base
 * class and queries the catalog again through restartLoader.
 */
package com.solvolio.commonlogos.preferredbible

import com.solvolio.architecture.BackButtonLifecycleObserver
import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.DatabaseUtility
import com.solvolio.utility.android.OurAsyncTaskLoader
import com.solvolio.workspace.IWorkspaceModalFragment

/**
 * Picks the preferred Bible among the library's Bibles. The pick is written to the "PreferredBibleResourceId"
 * preference that KeyLinkManager reads, a Bible not yet downloaded is offered for download, and the command that
 * opens the Bible goes back as the screen's result.
 */
class PreferredBibleFragment : ResourceListFragment(), IWorkspaceModalFragment {

    /**
     * Set in init, before the view exists, so the base class finds INLINE and marking on when
     * onCreateView reads its arguments. The scroll flag makes the first load that contains the
     * active Bible scroll to it.
     */
    init {
        arguments = getArguments(SearchBarOption.INLINE, true)
        scrollActiveResourceIntoView = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null saved state takes the initLoader path; a restored fragment, whose saved state is
        // not null, takes the restartLoader path.
        loadBibles(savedInstanceState == null)
        // The system back button goes back the same way as the toolbar's navigation icon.
        viewLifecycleOwner.lifecycle.addObserver(BackButtonLifecycleObserver(activity) { ScreenNavigator.get(context)?.goBack() })
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        toolbar.setTitle(R.string.preferred_bible_title)
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }
    }

    override fun getEmptyViewText(): String {
        return getString(R.string.preferred_bible_no_bibles)
    }

    override fun onUserChanged() {
        super.onUserChanged()
        // super empties the list, then the catalog is queried again for the new account.
        loadBibles(false)
    }

    override fun onResourceInfoSelected(position: Int, resourceInfo: ResourceInfo) {
        val resourceId = resourceInfo.resourceId
        // Written before marking and navigating, so a later loadBibles, which asks KeyLinkManager,
        // marks this same Bible.
        LogosServices.getPreferencesManager(requireContext()).setPreference(PREFERRED_BIBLE_PREFERENCE, resourceId)
        setActiveResourceId(resourceId)

        // A Bible that is not local gets the download offer, and the screen goes back whether or
        // not the offer is made.
        if (!IResourceInfoUtility.isLocal(resourceInfo)) {
            DownloadPreferredBibleDialog.createDialog(requireActivity(), IResourceInfoUtility.getBestTitle(resourceInfo), resourceId)
        }
        // The result is the string form of the app command for this resource, with no further
        // location (both nulls).
        ScreenNavigator.get(context)?.goBackWithResult(ResourcePanelUtility.createLogos4AppCommand(resourceId, null, null).toString())
    }

    private fun loadBibles(isInitialLoad: Boolean) {
        // The active id is set before the rows arrive; showResourceInfos marks it as soon as they
        // do.
        setActiveResourceId(LogosServices.getKeyLinkManager(requireContext()).preferredBibleResourceId)
        // initLoader keeps the results of a loader that survived recreation; after a user change the catalog is
        // queried again.
        if (isInitialLoad) {
            LoaderManager.getInstance(this).initLoader(BIBLES_LOADER_ID, null, loaderCallbacks)
        } else {
            LoaderManager.getInstance(this).restartLoader(BIBLES_LOADER_ID, null, loaderCallbacks)
        }
    }

    /**
     * Builds one ResourceInfo per catalog row read with RESOURCE_FIELDS, and skips rows for which
     * createResourceInfoFromRecord gives null. The cursor is closed in finally, even when reading
     * throws.
     */
    private class BiblesLoader(context: Context?) : OurAsyncTaskLoader<List<ResourceInfo>>(context) {
        override fun loadInBackgroundCore(): List<ResourceInfo> {
            val resourceInfos = ArrayList<ResourceInfo>()
            val cursor = CommonLogosServices.getLibraryCatalog().getPreferredBibleCandidates(RESOURCE_FIELDS)
            try {
                while (cursor.moveToNext()) {
                    LibraryCatalog.createResourceInfoFromRecord(cursor, RESOURCE_FIELDS)?.let { resourceInfos.add(it) }
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor)
            }
            return resourceInfos
        }

        override fun getLoadingStartedIntentAction(): String? {
            return null
        }

        override fun getLoadingFinishedIntentAction(): String? {
            return null
        }
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<List<ResourceInfo>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ResourceInfo>> {
            return BiblesLoader(activity)
        }

        override fun onLoadFinished(loader: Loader<List<ResourceInfo>>, data: List<ResourceInfo>?) {
            // Results arriving after the fragment has been detached are dropped, because
            // emptyViewText calls getString, which throws when the fragment is not attached.
            if (!isAdded) {
                return
            }
            // Null data shows as an empty list. The scroll request is re-armed on every load so
            // the active Bible comes into view after a reload too, jumping rather than scrolling
            // smoothly (false). The empty view keeps the loading text until this point.
            setResourceInfos(data ?: emptyList())
            scrollActiveResourceIntoView = true
            scrollActiveResourceIntoViewIfPossible(false)
            emptyView.text = emptyViewText
        }

        // Nothing to release: setResourceInfos copied the rows into the fragment's own list.
        override fun onLoaderReset(loader: Loader<List<ResourceInfo>>) {}
    }

    companion object {
        private const val PREFERRED_BIBLE_PREFERENCE = "PreferredBibleResourceId"
        /**
         * Loader ids only need to be unique within this fragment's LoaderManager.
         */
        private const val BIBLES_LOADER_ID = 16

        /**
         * The same field set is passed to the catalog query and to createResourceInfoFromRecord.
         * Titles, abbreviations and authors feed each row's text and the search.
         */
        private val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE, ResourceField.SORT_TITLE, ResourceField.DOWNLOAD_STATE, ResourceField.SUPPORTED_PLATFORMS, ResourceField.ABBREVIATED_TITLE, ResourceField.AUTHORS, ResourceField.CUSTOM_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE)
    }
}

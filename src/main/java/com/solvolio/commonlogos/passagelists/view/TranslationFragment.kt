/*
 * Lists the preferred-Bible candidates from the library catalog and returns the one the user taps
 * to the previous screen as a navigation result. The init block sets the arguments and the scroll
 * flag before the base fragment uses them. updateActiveResourceId marks the resource named in the
 * arguments as active and then starts or restarts the loader. The private loader turns catalog
 * cursor rows into ResourceInfo objects off the main thread. The callbacks then hand the list to
 * the base class and scroll the active row into view.
 */
package com.solvolio.commonlogos.passagelists.view

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.common.collect.Lists
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.preferredbible.ResourceListFragment
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DatabaseUtility
import com.solvolio.utility.android.OurAsyncTaskLoader
import com.solvolio.utility.android.WindowUtility
import com.solvolio.workspace.IWorkspaceModalFragment

class TranslationFragment : ResourceListFragment(), IWorkspaceModalFragment {

    init {
        // updateActiveResourceId later reads "TranslationResourceId" from whatever bundle is in
        // place as arguments at that time.
        arguments = ResourceListFragment.getArguments(ResourceListFragment.SearchBarOption.INLINE, true)
        scrollActiveResourceIntoView = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setTitle(R.string.preferred_bible)
        // A null savedInstanceState means a first creation, which takes the initLoader path; a
        // recreated fragment restarts the load instead.
        updateActiveResourceId(savedInstanceState == null)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard the inline search bar may have opened, since it would otherwise stay
        // up after leaving.
        activity?.let { WindowUtility.hideSoftKeyboard(context, it.window) }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        toolbar.title = ApplicationUtility.getApplicationContext().getString(R.string.from_your_library)
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }
    }

    override fun getEmptyViewText(): String {
        return getString(R.string.no_resources)
    }

    override fun onUserChanged() {
        super.onUserChanged()
        // A user change restarts the loader, so the list is rebuilt from the catalog for the new
        // user.
        updateActiveResourceId(false)
    }

    override fun onResourceInfoSelected(position: Int, resourceInfo: ResourceInfo) {
        // Only the ResourceInfo is returned; the position is not used.
        ScreenNavigator.get(context)?.goBackWithResult(resourceInfo)
    }

    private fun updateActiveResourceId(isInitialLoad: Boolean) {
        // Without that argument, the active resource id is left as it was.
        arguments?.getString("TranslationResourceId")?.let {
            setActiveResourceId(it)
        }

        if (isInitialLoad) {
            // initLoader reuses an existing loader with this id if one exists, while restartLoader
            // discards it and starts a fresh load.
            LoaderManager.getInstance(this).initLoader(ResourceListLoaderId, null, loaderCallbacks)
        } else {
            LoaderManager.getInstance(this).restartLoader(ResourceListLoaderId, null, loaderCallbacks)
        }
    }

    private class PreferredBibleLoader(context: Context?) : OurAsyncTaskLoader<List<ResourceInfo>>(context) {
        override fun loadInBackgroundCore(): List<ResourceInfo> {
            val resourceInfos = Lists.newArrayList<ResourceInfo>()
            // Each row is read with the same field set the query requested, so the record and the
            // field set match.
            val cursor = CommonLogosServices.getLibraryCatalog().getPreferredBibleCandidates(RESOURCE_FIELDS)
            try {
                while (cursor.moveToNext()) {
                    val resourceInfo = LibraryCatalog.createResourceInfoFromRecord(cursor, RESOURCE_FIELDS)
                    // Rows that cannot be turned into a ResourceInfo are skipped rather than
                    // failing the whole load.
                    if (resourceInfo != null)
                        resourceInfos.add(resourceInfo)
                }
            } finally {
                // The cursor is closed even if building a ResourceInfo throws.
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

        companion object {
            private val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE, ResourceField.SORT_TITLE, ResourceField.DOWNLOAD_STATE, ResourceField.SUPPORTED_PLATFORMS, ResourceField.ABBREVIATED_TITLE, ResourceField.AUTHORS, ResourceField.CUSTOM_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE)
        }
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<List<ResourceInfo>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ResourceInfo>> {
            // The activity is the loader context and is null if the fragment is detached.
            return PreferredBibleLoader(activity)
        }

        override fun onLoadFinished(loader: Loader<List<ResourceInfo>>, data: List<ResourceInfo>?) {
            // Results from loaders with other ids are ignored.
            if (loader.id == ResourceListLoaderId) {
                // A load that finishes after the fragment is removed is dropped, so no views are
                // touched.
                if (!isAdded) {
                    return
                }
                if (data == null) {
                    // A null result clears the list, and the empty-view text and scrolling are
                    // left unchanged.
                    setResourceInfos(Lists.newArrayList())
                } else {
                    setResourceInfos(data)
                    // The flag is set again before each scroll attempt, so every completed load
                    // scrolls to the active resource.
                    scrollActiveResourceIntoView = true
                    scrollActiveResourceIntoViewIfPossible(false)
                    emptyView.text = emptyViewText
                }
            }
        }

        override fun onLoaderReset(loader: Loader<List<ResourceInfo>>) {}
    }

    companion object {
        /**
         * This id identifies the loader in this fragment's LoaderManager, and onLoadFinished
         * checks it.
         */
        private const val ResourceListLoaderId = 15
    }
}

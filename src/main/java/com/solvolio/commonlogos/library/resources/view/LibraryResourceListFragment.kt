/*
 * Lists library resources in a RecyclerView, filled from a Cursor that a LibraryLoader produces.
 * The parent fragment, cast to ILibraryParentFragment, supplies the filter text, facet filters,
 * sort index, resource types, trait text and audio flag. The fragment trims the filter text and
 * combines the facet clauses into a string. It packs both into a Bundle, and the shared
 * loaderCallbacks read that Bundle back to build the loader. Each finished cursor is swapped into
 * the adapter and its row count is reported to the parent. While the fragment is resumed, local
 * broadcasts either restart the loader or only redraw rows, and the selection presenter reads ids
 * and count through the IResourceListView members.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceInfoFragment
import com.solvolio.commonlogos.library.resources.facet.model.sql.combineTermClauses
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility

class LibraryResourceListFragment : Fragment(), LibrarySelectionPresenter.IResourceListView {

    companion object {
        /**
         * The same id is used by initLoader, by restartLoader and by the check in onLoadFinished,
         * so all three address one loader.
         */
        private const val LOADER_ID = 5

        /**
         * Indexed by the parent's selectedSortColumnIndex, so only indexes 0 to 2 are valid. 0
         * sorts by title, 1 by rating descending, and 2 by last use descending and then by title.
         */
        private val SORT_COLUMN_VALUES = arrayOf(
            "SortTitle",
            "UserRating desc",
            "+LastUse desc, SortTitle"
        )

        @JvmField
        val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.ABBREVIATED_TITLE,
            ResourceField.AUTHORS,
            ResourceField.DOWNLOAD_STATE,
            ResourceField.TRAITS,
            ResourceField.CUSTOM_TITLE,
            ResourceField.CUSTOM_ABBREVIATED_TITLE,
            ResourceField.USER_RATING,
            ResourceField.USER_SERIES_TITLE,
            ResourceField.USER_TAGS,
            ResourceField.SORT_TITLE,
            ResourceField.TYPE,
            ResourceField.SUPPORTED_PLATFORMS
        )

        /**
         * The arguments bundle stays empty; nothing in this class reads from it.
         */
        fun newInstance(): LibraryResourceListFragment {
            val fragment = LibraryResourceListFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: LibraryItemAdapter
    /**
     * Created in onCreate from the activity; onCreateView inflates with this field rather than
     * with its own parameter.
     */
    private lateinit var inflater: LayoutInflater
    private lateinit var selectionPresenter: LibrarySelectionPresenter

    private var mEnableTabletMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflater = LayoutInflater.from(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mEnableTabletMode = resources.getBoolean(R.bool.library_enable_tablet_mode)
        return this.inflater.inflate(R.layout.fragment_library_resource_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.library_list)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val context = recyclerView.context
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val dividerItemDecoration = DividerItemDecoration(
            context,
            layoutManager.orientation
        )

        // If the drawable is missing, the decoration keeps its default divider.
        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.divider)
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }

        recyclerView.addItemDecoration(dividerItemDecoration)
        // The cast in getLibraryParentFragment throws if the parent does not implement
        // ILibraryParentFragment. Registering this fragment gives the presenter access to
        // allResourceIds and count.
        selectionPresenter = getLibraryParentFragment().selectionPresenter
        selectionPresenter.setResourceListView(this)

        adapter = LibraryItemAdapter(requireActivity(), getLibraryParentFragment())
        recyclerView.setAdapter(adapter)
    }

    /**
     * Starts the loader once. If a loader with LOADER_ID already exists, for example after a
     * configuration change, initLoader keeps it and ignores these args.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val parent = parentFragment as ILibraryParentFragment

        // Trim characters <= ' ' from both ends of the filter text.
        var startPosition = 0
        // For "  abc \t" the start stops at 2 and the end at 4, giving "abc". An empty or
        // all-blank text leaves start one past end, so the slice is empty.
        var endPosition = parent.filterText.length - 1
        var keepTrimming = false
        while (startPosition <= endPosition) {
            val currentChar: Char = parent.filterText[if (!keepTrimming) startPosition else endPosition]
            val isWhitespace: Boolean = currentChar <= ' '
            if (!keepTrimming) {
                if (isWhitespace) {
                    startPosition++
                } else {
                    keepTrimming = true
                }
            } else {
                if (isWhitespace) {
                    endPosition--
                } else {
                    break
                }
            }
        }

        val filterText = parent.filterText.subSequence(startPosition, endPosition + 1)
        // Facet filters travel to onCreateLoader as one string inside the Bundle.
        val libFacetClauses = combineTermClauses(parent.filters)

        val loaderArgs = Bundle()
        loaderArgs.putString("FilterText", filterText.toString())
        loaderArgs.putString("FacetClauses", libFacetClauses)
        LoaderManager.getInstance(this)
            .initLoader(LOADER_ID, loaderArgs, loaderCallbacks)
    }

    override fun onResume() {
        super.onResume()

        // Registered on each resume and unregistered in onPause, so broadcasts are handled only
        // while the fragment is in the foreground.
        val refreshFilter = IntentFilter()
        refreshFilter.addAction("LibraryFragment.NeedsRefresh")
        refreshFilter.addAction("LibrarySelectionPresenter.SELECT_STATE_CHANGED")
        // A download's start and end show in its row at once (the catalog's own refresh waits 1.5 s).
        refreshFilter.addAction(ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED)
        // The application-context LocalBroadcastManager is the same instance that onPause
        // unregisters from.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(receiver, refreshFilter)
    }

    /**
     * The loader callbacks are created with the fragment, before onActivityCreated or
     * refreshResults pass them to the LoaderManager.
     */
    private val loaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // A missing Bundle or key falls back to an empty string, for the filter text and the
            // facet clauses alike.
            var filterText = ""
            if (args != null && args.containsKey("FilterText")) {
                filterText = args.getString("FilterText", "")
            }

            var libFacetClauses = ""
            if (args != null && args.containsKey("FacetClauses")) {
                libFacetClauses = args.getString("FacetClauses", "")
            }
            val parent = getLibraryParentFragment()

            // Sort, types, traits and audio are read from the parent when the loader is created.
            // Changes to them take effect only after refreshResults restarts the loader.
            return LibraryLoader(
                requireActivity(),
                filterText,
                RESOURCE_FIELDS,
                SORT_COLUMN_VALUES[parent.selectedSortColumnIndex],
                parent.getRequestedResourceTypes(),
                parent.getTraitText(),
                parent.isAudio(),
                libFacetClauses
            )
        }
        // Any other loader id is a hard error, because this callback object serves only LOADER_ID.
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
            if (loader.id != LOADER_ID) {
                throw IllegalStateException(
                    "onLoadFinished called with invalid loader id:" + loader.id
                )
            }
            adapter.swapCursor(data)
            // count reads the adapter's item count, so the cursor must be swapped before the
            // parent is told the count.
            getLibraryParentFragment().updateResourceCount(count)
        }

        // Clearing the adapter's cursor keeps it from using a cursor the loader is releasing.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            adapter.swapCursor(null)
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Receipt is also guarded here, so a broadcast that arrives when the fragment is not
            // resumed is dropped.
            if (!isResumed) return
            if ("LibraryFragment.NeedsRefresh" == intent.getAction() || ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED == intent.action) {
                // A download-state broadcast normally lacks the scroll extra, so it reloads
                // without scrolling.
                refreshResults(intent.getBooleanExtra("LibraryFragment.ShouldScrollToTop", false))
            } else if ("LibrarySelectionPresenter.SELECT_STATE_CHANGED" == intent.getAction()) {
                // A selection change needs no reload; redrawing the rows from the current cursor
                // is enough.
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun refreshResults(shouldScrollToTop: Boolean) {
        // The loader restart and the scrolling must run on the UI thread; LocalBroadcastManager
        // delivers to the receiver on the main thread.
        ThreadUtility.verifyThreadIsUIThread()

        // The same trimming as in onActivityCreated, applied to the parent's current filter text.
        val parent = getLibraryParentFragment()
        // Trim characters <= ' ' from both ends of the filter text.
        var startPosition = 0
        var endPosition = parent.filterText.length - 1
        var keepTrimming = false
        while (startPosition <= endPosition) {
            val currentChar: Char = parent.filterText[if (!keepTrimming) startPosition else endPosition]
            val isWhitespace: Boolean = currentChar <= ' '
            if (!keepTrimming) {
                if (isWhitespace) {
                    startPosition++
                } else {
                    keepTrimming = true
                }
            } else {
                if (isWhitespace) {
                    endPosition--
                } else {
                    break
                }
            }
        }

        val filterText: CharSequence = parent.filterText.subSequence(startPosition, endPosition + 1)
        val libFacetClauses = combineTermClauses(getLibraryParentFragment().filters)

        // Jumps to the first row before the new results arrive, so the new list is shown from its
        // start.
        if (shouldScrollToTop) {
            val linearLayoutManager = recyclerView.getLayoutManager()
            linearLayoutManager?.scrollToPosition(0)
        }

        val loaderArgs = Bundle()
        loaderArgs.putString("FilterText", filterText.toString())
        loaderArgs.putString("FacetClauses", libFacetClauses)
        // Unlike initLoader, restartLoader replaces the existing loader, so onCreateLoader runs
        // again with these args and the parent's current settings.
        LoaderManager.getInstance(this)
            .restartLoader(LOADER_ID, loaderArgs, loaderCallbacks)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .unregisterReceiver(receiver)

        // Dismisses the resource info dialog, if one is shown, when the fragment pauses; it is
        // found by the tag ResourceInfoFragment's canonical name.
        val fragment = requireActivity().supportFragmentManager
            .findFragmentByTag(ResourceInfoFragment::class.java.canonicalName) as DialogFragment?
        fragment?.dismiss()
    }

    private fun getLibraryParentFragment(): ILibraryParentFragment {
        return parentFragment as ILibraryParentFragment
    }

    /**
     * Walks the adapter's cursor from the first row to the last, collecting the "ResourceId"
     * column. It then restores the cursor's original position so the adapter's view of the cursor
     * is unchanged. A null cursor or an empty one yields an empty list.
     */
    override val allResourceIds: List<String>
        get() {
            val result: MutableList<String> = ArrayList()
            val cursor = adapter.getCursor()
            if (cursor != null) {
                val originalPosition = cursor.getPosition()
                val resourceIdIndex = cursor.getColumnIndex("ResourceId")
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    result.add(cursor.getString(resourceIdIndex))
                    cursor.moveToNext()
                }
                cursor.moveToPosition(originalPosition)
            }
            return result
        }

    /**
     * Equals the loaded row count as seen by the adapter; onLoadFinished passes this value to the
     * parent.
     */
    override val count: Int
        get() = adapter.getItemCount()
}

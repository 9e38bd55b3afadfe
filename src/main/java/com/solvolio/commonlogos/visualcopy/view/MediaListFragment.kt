/*
 * Shows a paged list of media items loaded through a presenter, filtered by a search bar that is
 * debounced. onCreateView wires the views, gives the parent fragment's data to the presenter, and
 * loads the first page only when the adapter is empty. The presenter answers through load(), which
 * appends items and stores the key for the next page. Scrolling near the end asks for that key,
 * and a pause in typing clears the list and restarts from key 0. The loading flag stops scroll
 * loads from overlapping, and searchText holds the term that was last applied.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListItemClickListener
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListView
import com.solvolio.commonlogos.visualcopy.viewinterface.IVisualCopyParentFragment
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaListPresenter
import com.solvolio.notes.view.isNearingEnd
import com.solvolio.utility.android.WindowUtility

class MediaListFragment : Fragment(), IMediaListView, IMediaListItemClickListener {
    /**
     * The presenter gets this fragment as its view, and it reports back through load() and
     * showProgressBar().
     */
    private val presenter = MediaListPresenter(this)
    private lateinit var loadRequestRunnable: Runnable
    private var loadRequestDelayHandler: Handler? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var bannerTextView: TextView
    private lateinit var searchBar: EditText
    private lateinit var changeTextView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MediaListAdapter
    /**
     * The key the presenter reported with the last batch, used as the start of the next page when
     * scrolling.
     */
    private var nextMediaItemKey = 0
    /**
     * Set in startLoad and cleared only when load() receives a batch, so scroll paging waits until
     * then.
     */
    private var loading = false
    /**
     * The search term last sent to the presenter; the debounce runnable compares the bar text to
     * it to skip redundant reloads.
     */
    private var searchText = ""

    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String): MediaListFragment {
            val args = Bundle()
            // The title is stored in the arguments bundle under "FragmentTitle".
            args.putString("FragmentTitle", fragmentTitle)
            val fragment = MediaListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Cell size follows the display width, so a rotation resizes every cell; for example, a
        // width of 1920 gives a height of 1080.
        val newDimensions = RecyclerCellDimensions()
        adapter.resize(newDimensions.width, newDimensions.height)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val initialDimensions = RecyclerCellDimensions()
        // The adapter is built here rather than in onCreateView, so its items outlive a recreated
        // view; onCreateView therefore loads only when the adapter is empty.
        adapter = MediaListAdapter(this, presenter, initialDimensions.width, initialDimensions.height)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.visual_copy_media_collection_view, container, false)

        bannerTextView = view.findViewById(R.id.banner_text)
        searchBar = view.findViewById(R.id.search_bar)
        changeTextView = view.findViewById(R.id.change_text)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.recycler)

        loadRequestRunnable = Runnable {
            // If the user types "cats" and deletes back to "cat" while searchText is "cat",
            // nothing reloads.
            if (searchText != searchBar.text.toString()) {
                // The adapter is cleared first because load() only appends, and the new results
                // must not follow the old ones.
                adapter.clear()
                searchText = searchBar.text.toString()
                startLoad(0, searchText)
            }
        }

        // A one-time delay timer is (re)started after every text change event.
        // Should a second text change event arrive before the (re)started timer expires,
        // the timer is canceled and (re)started again. In this fashion a responding
        // load request event is made only when there's a pause in typing, avoiding a request
        // for every key press.
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                cancelLoadRequestDelayTimer()
                // Each text change replaces the handler, so only the most recently posted runnable
                // can still fire.
                loadRequestDelayHandler = Handler()
                loadRequestDelayHandler?.postDelayed(loadRequestRunnable, 1500)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        searchBar.imeOptions = EditorInfo.IME_ACTION_DONE
        searchBar.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    WindowUtility.hideSoftKeyboard(activity, activity?.window)
                }

                // Returning true consumes every editor action, not only DONE.
                return true
            }
        })

        changeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showSearchBar(true)
            }
        })

        val initialDimensions = RecyclerCellDimensions()
        // The size is applied again each time the view is created, since the adapter may come from
        // an earlier onCreate.
        adapter.resize(initialDimensions.width, initialDimensions.height)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scroll-down event over the "last" item results in loading the next batch of items.
                if (dy > 0 && recyclerView.isNearingEnd() && !loading) {
                    startLoad(nextMediaItemKey, searchText)
                }
            }
        })
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation))
        recyclerView.adapter = adapter

        // This cast throws if the parent fragment is absent or does not implement
        // IVisualCopyParentFragment.
        val data = (parentFragment as IVisualCopyParentFragment).data

        presenter.initialize(data)

        setUpToolbar()
        // The search bar opens when a term is already set or when either resourceId or serialRef
        // is missing; otherwise the banner and the change link show.
        showSearchBar(searchText.length > 0 || data.resourceId == null || data.serialRef == null)

        if (adapter.itemCount == 0) {
            // With the defaults this requests key 0 with a null term.
            startLoad()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops a pending search from firing after the fragment leaves the
        // foreground.
        cancelLoadRequestDelayTimer()
        WindowUtility.hideSoftKeyboard(activity, activity?.window)
    }

    override fun load(mediaItems: List<MediaItemDto>, nextMediaItemKey: Int) {

        loading = false

        adapter.addItems(mediaItems)
        // A later scroll load starts from this key.
        this.nextMediaItemKey = nextMediaItemKey
    }

    override fun showProgressBar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onMediaItemClick(mediaItem: MediaItemDto) {
        presenter.setSelectedMediaItem(mediaItem)
        (parentFragment as IVisualCopyParentFragment).goToMediaItem()
    }

    private fun cancelLoadRequestDelayTimer() {
        loadRequestDelayHandler?.removeCallbacks(loadRequestRunnable)
        // Clearing the reference makes a second cancel a no-op.
        loadRequestDelayHandler = null
    }

    private fun setUpToolbar() {

        val toolbar = (parentFragment as IVisualCopyParentFragment).toolbar

        toolbar.title = getString(R.string.visual_copy_feature_title)
        toolbar.setNavigationOnClickListener {
            (parentFragment as IVisualCopyParentFragment).goBack()
        }
        toolbar.menu.clear()
    }

    private fun showSearchBar(show: Boolean) {
        // The banner and the change link always show together, and the search bar shows only when
        // they are hidden.
        bannerTextView.visibility = if (show) View.GONE else View.VISIBLE
        changeTextView.visibility = if (show) View.GONE else View.VISIBLE
        searchBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun startLoad(startingMediaItemKey: Int = 0, searchTerm: String? = null) {
        loading = true
        // searchTerm defaults to null, not an empty string, when no term is passed.
        presenter.startListLoad(startingMediaItemKey, searchTerm)
    }

    private fun calculateCellHeight(maxWidth: Int): Int {
        // Maintain a 16:9 aspect ratio.
        val constrainedToWidthHeight = (maxWidth * 0.5625f).toInt()
        return constrainedToWidthHeight
    }

    /**
     * Values are computed once in init. If the activity is null, the metrics keep their default of
     * 0, so width and height are both 0.
     */
    inner class RecyclerCellDimensions() {
        var width: Int = 0
        var height: Int = 0

        init {
            recalculate()
        }

        private fun recalculate() {
            val displayMetrics = DisplayMetrics()
            // defaultDisplay.getMetrics fills in the size of the whole display, not the size of
            // this fragment's container.
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
            height = calculateCellHeight(width)
        }
    }
}

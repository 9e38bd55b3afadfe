/*
 * Shows a resource's table of contents through a TableOfContentsViewModel, one level at a time.
 * Once the view exists, the resource is opened on the IO dispatcher. On failure, an error message
 * takes the title's place. Otherwise the model is built and loading of the first level starts.
 * displayTableOfContentsEntry clears the container and starts a load, and onDataLoaded swaps the
 * spinner for the view the model creates. Back moves the model up a level and reloads. The model
 * is closed and dropped with the view.
 */
package com.solvolio.commonlogos.versepicker.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.versepicker.viewmodel.TableOfContentsViewModel
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.TableOfContentsEntryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The resource's table of contents, one level at a time: a row opens its place in the reader, the
 * arrow beside it shows its children, and back goes up a level.
 */
class TableOfContentsFragment : Fragment(), IBackButtonListener {
    /**
     * Null before the resource has opened, after a failed open, and after the view is destroyed;
     * each use of it allows for null.
     */
    private var viewModel: TableOfContentsViewModel? = null
    private lateinit var titleView: TextView
    private lateinit var container: FrameLayout
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_table_of_contents, container, false)
        titleView = root.findViewById(R.id.toc_entry_title)
        this.container = root.findViewById(R.id.toc_container)
        progressBar = root.findViewById(R.id.toc_progress)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val resourceId = requireArguments().getString(ARG_RESOURCE_ID)
        titleView.visibility = if (requireArguments().getBoolean(ARG_SHOW_TITLE)) View.VISIBLE else View.GONE
        progressBar.visibility = View.VISIBLE
        // Runs in the view's lifecycle scope, so it is cancelled if the view is destroyed before
        // the resource opens and never touches views that are gone.
        viewLifecycleOwner.lifecycleScope.launch {
            val resource = withContext(Dispatchers.IO) {
                CommonLogosServices.getOpenResourceHelper().let { helper ->
                    if (resourceId != null) helper.openResource(resourceId, true)
                    else helper.openBestAvailableDefaultResource(true)
                }
            }
            if (resource == null) {
                progressBar.visibility = View.GONE
                // The title is shown even when the ShowTitle argument hid it, because it carries
                // the error message.
                titleView.visibility = View.VISIBLE
                titleView.setText(R.string.unable_to_navigate_to_requested_resource)
                return@launch
            }
            // The model is built only once the resource is open, so the methods below do nothing
            // until then.
            viewModel = TableOfContentsViewModel(this@TableOfContentsFragment, resource)
            displayTableOfContentsEntry(false)
        }
    }

    override fun onDestroyView() {
        viewModel?.close()
        viewModel = null
        super.onDestroyView()
    }

    /**
     * Shows the current entry's children, loading them first when needed (movedDown: a child entry was opened).
     */
    @Suppress("UNUSED_PARAMETER")
    fun displayTableOfContentsEntry(movedDown: Boolean) {
        val model = viewModel ?: return
        titleView.text = model.createTitle()
        // Old rows are removed before loading so one level's rows don't show under another level's
        // title.
        container.removeAllViews()
        progressBar.visibility = View.VISIBLE
        model.startLoadingData()
    }

    fun onDataLoaded() {
        val model = viewModel ?: return
        progressBar.visibility = View.GONE
        container.removeAllViews()
        // createView may return null, which leaves the container empty.
        model.createView()?.let { container.addView(it) }
    }

    /**
     * Opens the place of the entry in the reader, or hands it back to the calling activity.
     */
    fun navigateToEntry(entry: TableOfContentsEntryData) {
        // Without a model or a resource id there is nothing to link to, so the tap is ignored.
        val resourceId = viewModel?.resource?.resourceId ?: return
        // The link carries only the resource id and the entry's group offset; the other parts are
        // null.
        val uri = LogosResUri.create(resourceId, null, null, null, null, entry.groupOffset).uri
        val sectionId = requireArguments().getString(ARG_SECTION_ID)
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.showRead(ReadingFeatureArguments(uri, sectionId))
        } else {
            // Outside MainActivity the link goes back as the result data of the hosting activity,
            // which then finishes.
            activity.setResult(Activity.RESULT_OK, Intent().setData(uri))
            activity.finish()
        }
    }

    override fun onBackPressed(): Boolean {
        // false leaves back to the activity: before the model exists, or when it is already at the
        // top level.
        val model = viewModel ?: return false
        if (!model.canGoUp())
            return false
        model.goUp()
        // Reloads the container for the level the model has moved up to.
        displayTableOfContentsEntry(true)
        return true
    }

    override fun onBackLongPressed(): Boolean = false

    companion object {
        private const val ARG_RESOURCE_ID = "ResourceId"
        private const val ARG_SECTION_ID = "SectionId"
        private const val ARG_SHOW_TITLE = "ShowTitle"

        /**
         * resourceId null: the best available default resource. showTitle: whether the title of the
         * current entry shows above the list.
         */
        fun newInstance(resourceId: String?, sectionId: String?, showTitle: Boolean): TableOfContentsFragment {
            val fragment = TableOfContentsFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_RESOURCE_ID, resourceId)
                putString(ARG_SECTION_ID, sectionId)
                putBoolean(ARG_SHOW_TITLE, showTitle)
            }
            return fragment
        }
    }
}

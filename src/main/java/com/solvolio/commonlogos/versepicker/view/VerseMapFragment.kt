/*
 * Hosts a Bible reference picker for one resource and passes the chosen reference on as a resource
 * link. Once the view exists, a coroutine settles the resource id, builds the paged or full-screen
 * view model, runs its attach, create and create-view calls in order, and hides the spinner. The
 * model reports picks through referenceSelected, which builds the link. navigateTo sends the link
 * back to the opening screen through the screen navigator in MainActivity, or as the activity
 * result elsewhere. Back goes up a grid while the model can.
 */
package com.solvolio.commonlogos.versepicker.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.versepicker.viewmodel.BibleReferencePickerViewModelBase
import com.solvolio.commonlogos.versepicker.viewmodel.FullScreenBibleReferencePickerViewModel
import com.solvolio.commonlogos.versepicker.viewmodel.PagedBibleReferencePickerViewModel
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.RunnableOfT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The verse map tab: book, chapter and verse grids of the resource (paged on small screens); a chosen
 * reference goes back to the screen that opened the picker, or to the calling activity.
 */
class VerseMapFragment : Fragment(), IBackButtonListener {
    /**
     * Null until the coroutine builds it and again after the view is destroyed.
     */
    private var viewModel: BibleReferencePickerViewModelBase? = null
    /**
     * Set by the coroutine just before the model is built; read when a reference is picked.
     */
    private var resourceId: String? = null
    private lateinit var container: FrameLayout
    private lateinit var progressBar: ProgressBar

    private fun referenceSelected(reference: IBibleReference?) {
        val id = resourceId
        // Picks that come without a reference or before the id is set are dropped.
        if (reference != null && id != null)
            // The link holds the resource id and the reference in its saved string form; the other
            // parts are null.
            navigateTo(LogosResUri.create(id, reference.saveToString(), null, null, null, null).uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_verse_map, container, false)
        this.container = root.findViewById(R.id.verse_map_container)
        progressBar = root.findViewById(R.id.verse_map_progress)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val requestedResourceId = requireArguments().getString(ARG_RESOURCE_ID)
        val small = requireArguments().getBoolean(ARG_SMALL)
        progressBar.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // An empty argument counts as none. Fallback order: the given id, else the id of the
            // best available default resource opened on IO, else the product's configured default
            // Bible id.
            val id = requestedResourceId?.takeIf { it.isNotEmpty() } ?: withContext(Dispatchers.IO) {
                CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(true)?.resourceId
                    ?: CommonLogosServices.getProductConfiguration().defaultBibleResourceId
            }
            resourceId = id
            // small picks the paged picker (one grid at a time) over the full-screen one; both
            // report through referenceSelected.
            val model = if (small) {
                PagedBibleReferencePickerViewModel(id, null, null, object : RunnableOfT<IBibleReference> {
                    override fun run(t: IBibleReference?) = referenceSelected(t)
                })
            } else {
                FullScreenBibleReferencePickerViewModel(id, null, null, object : RunnableOfT<IBibleReference> {
                    override fun run(t: IBibleReference?) = referenceSelected(t)
                })
            }
            viewModel = model
            // These calls follow a fragment's own order (attach, create, create view) with no
            // saved state and the frame container as parent.
            model.onContextAttach(requireContext())
            model.onCreate(null)
            model.onCreateView(layoutInflater, container, null)
            progressBar.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // The model's view is torn down before the model is closed, the reverse of the order in
        // which they were created.
        viewModel?.onDestroyView()
        viewModel?.close()
        viewModel = null
        super.onDestroyView()
    }

    private fun navigateTo(uri: Uri) {
        val activity = requireActivity()
        if (activity is MainActivity) {
            // The screen that opened the picker takes the reference's link, as a string, and closes it.
            ScreenNavigator.get(activity)?.goBackWithResult(uri.toString())
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().setData(uri))
            activity.finish()
        }
    }

    override fun onBackPressed(): Boolean {
        // false leaves back to the activity: before the model exists, or at the top grid.
        val model = viewModel ?: return false
        if (!model.canGoUp())
            return false
        model.goUp()
        return true
    }

    override fun onBackLongPressed(): Boolean = false

    companion object {
        private const val ARG_RESOURCE_ID = "ResourceId"
        private const val ARG_SMALL = "Small"

        /**
         * resourceId null or empty: the best available default resource; small: one grid at a time.
         */
        fun newInstance(resourceId: String?, small: Boolean): VerseMapFragment {
            val fragment = VerseMapFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_RESOURCE_ID, resourceId)
                putBoolean(ARG_SMALL, small)
            }
            return fragment
        }
    }
}

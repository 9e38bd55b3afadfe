/*
 * Shows a Bible reference picker inside a workspace modal and hands the chosen reference back
 * through the screen navigator. onCreateView inflates the layout, reads the required
 * "FragmentTitle" argument, sets up the toolbar and starts loading. Loading resolves a resource id
 * on a background coroutine, then builds a view model on the main thread. The view model reports
 * back through two callbacks: one updates the title and the add item, the other records the
 * reference and navigates back. initializeToolbar must run before onCreateView, because
 * setUpToolbar reads the toolbar field.
 */
package com.solvolio.commonlogos.versepicker.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.versepicker.viewmodel.BibleReferencePickerViewModelBase
import com.solvolio.commonlogos.versepicker.viewmodel.FullScreenBibleReferencePickerViewModel
import com.solvolio.commonlogos.versepicker.viewmodel.PagedBibleReferencePickerViewModel
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.RunnableOfT
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.IWorkspaceModalFragment

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Generic Bible reference picker.
 *
 * The resource is the open resource helper's best available default resource,
 * falling back to the product's default Bible.
 */
class BibleReferencePickerFragment : Fragment(), IWorkspaceModalFragment, CoroutineScope {

    /**
     * Parent of every coroutine started through coroutineContext, so cancelling it in onDestroy
     * reaches the resource lookup and its main-thread child.
     */
    private val job: CompletableJob = Job()

    companion object

    /**
     * Stays null until the main-thread block in setUpContent runs, so an early back press finds no
     * view model and simply leaves the screen.
     */
    internal var bibleReferencePickerViewModel: BibleReferencePickerViewModelBase? = null
    /**
     * Holds the last reference reported by either callback; goBackWithResult returns it, or just
     * goes back when it is null.
     */
    private var currentBibleReference: IBibleReference? = null
    private lateinit var fragmentTitle: String

    private lateinit var referenceTitle: TextView
    internal lateinit var referencePicker: ConstraintLayout
    internal lateinit var loadingProgress: ProgressBar

    private lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bible_reference_picker, container, false)
        referenceTitle = view.findViewById(R.id.reference_title)
        referencePicker = view.findViewById(R.id.bible_reference_picker)
        loadingProgress = view.findViewById(R.id.loading_progress)
        // The !! throws if the argument is missing.
        fragmentTitle = requireArguments().getString("FragmentTitle")!!
        setUpToolbar(fragmentTitle)
        setUpContent()
        // Back steps up one level in the picker while the view model allows it, and only leaves
        // the screen from the top level.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity, {
            if (bibleReferencePickerViewModel?.canGoUp() == true) {
                bibleReferencePickerViewModel?.goUp()
            }
            else {
                goToPreviousScreen()
            }
        }))
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // A child block that has not started yet is skipped once the job is cancelled, so it never
        // builds the view model after destruction.
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    /**
     * The view model calls this whenever the shown reference changes. A null reference gives an
     * empty title, and a blank title disables the add item.
     */
    private val setReferenceTitleCallback = object : RunnableOfT<IBibleReference> {
        override fun run(t: IBibleReference?) {
            currentBibleReference = t
            val title = t?.renderCurrentLocalePlainText() ?: ""
            referenceTitle.text = title
            val addReferenceMenuItem = toolbar.menu.findItem(R.id.add_reference)
            addReferenceMenuItem.isEnabled = title.isNotBlank()
        }
    }

    /**
     * Runs when the user completes a selection in the view model, returning that reference
     * straight away.
     */
    private val referenceSelectedCallback = object : RunnableOfT<IBibleReference> {
        override fun run(t: IBibleReference?) {
            currentBibleReference = t
            goBackWithResult()
        }
    }

    /**
     * Defaults to Dispatchers.IO, so the launch in setUpContent runs the resource lookup off the
     * main thread.
     */
    final override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private fun setUpContent() {
        loadingProgress.visibility = View.VISIBLE
        launch {
            // When the fragment has no activity, a null context is passed.
            val productConfiguration = LogosServices.getProductConfiguration(activity?.applicationContext)
            val defaultBibleResourceId = productConfiguration.defaultBibleResourceId
            val openResourceHelper = CommonLogosServices.getOpenResourceHelper()
            val openBestAvailableDefaultResource = openResourceHelper.openBestAvailableDefaultResource(true)
            // If the helper returns no resource id, the product's default Bible id is used
            // instead.
            val resourceId = openBestAvailableDefaultResource.resourceId ?: defaultBibleResourceId
            // The view model is created and inflated on the main thread because it builds views.
            launch(Dispatchers.Main) {
                // Small displays get the paged picker; all others get the full-screen one.
                bibleReferencePickerViewModel = if (ApplicationUtility.isSmallDisplay()) {
                    PagedBibleReferencePickerViewModel(resourceId, null, setReferenceTitleCallback, referenceSelectedCallback)
                } else {
                    FullScreenBibleReferencePickerViewModel(resourceId, null, setReferenceTitleCallback, referenceSelectedCallback)
                }
                // Multiple selection at every level and disabled text entry are set before the
                // lifecycle calls that follow.
                bibleReferencePickerViewModel!!.enableMultipleSelectBook()
                bibleReferencePickerViewModel!!.enableMultipleSelectChapter()
                bibleReferencePickerViewModel!!.enableMultipleSelectVerse()
                bibleReferencePickerViewModel!!.disableTextEntry()
                // The view model's lifecycle is driven by hand with no saved state, and its view
                // is attached inside referencePicker.
                bibleReferencePickerViewModel!!.onContextAttach(context)
                bibleReferencePickerViewModel!!.onCreate(null)
                bibleReferencePickerViewModel!!.onCreateView(layoutInflater, referencePicker, null)
                // The spinner stays visible until the view model's view has been built.
                loadingProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Shared by the add menu item and referenceSelectedCallback.
     */
    private fun goBackWithResult() {
        val selectedReference = currentBibleReference
        if (selectedReference != null) {
            // If no navigator is found for the context, nothing happens.
            ScreenNavigator.get(context)?.goBackWithResult(selectedReference)
        }
        else {
            goToPreviousScreen()
        }
    }

    private fun goToPreviousScreen() {
        ScreenNavigator.get(context)?.goBack()
    }

    private fun setUpToolbar(fragmentTitle: String) {
        toolbar.title = fragmentTitle

        // The menu is cleared before inflating, so setting up again does not duplicate items.
        val bibleReferencePickerMenu = toolbar.menu.apply {
            clear()
        }
        MenuInflater(context).inflate(R.menu.bible_reference_picker_menu, bibleReferencePickerMenu)
        val addReferenceMenuItem = toolbar.menu.findItem(R.id.add_reference)
        // Disabled until setReferenceTitleCallback reports a non-blank title.
        addReferenceMenuItem.isEnabled = false

        toolbar.setOnMenuItemClickListener (object: Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.add_reference -> {
                        goBackWithResult()
                    }
                    else -> {
                        println("Item title ${item.title}")
                    }
                }
                // Returns true, so every click counts as handled, including unknown items.
                return true
            }
        })
        // The navigation icon leaves without a result, unlike the add item.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                goToPreviousScreen()
            }
        })
    }
}

/*
 * Connects the action buttons for a single resource to what they do. The UI setup methods set a
 * button's visibility from the resource's current state, and the handler methods attach click
 * listeners. Each listener runs the caller's alsoOnClick hook and passes the resource or its id to
 * one of several places: the library fragment, one of the two presenters, the read-later helper or
 * the info dialog. Guards inside a listener are checked at click time, not when the listener is
 * attached.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View
import com.solvolio.commonlogos.ResourceInfoFragment
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourcePresenter
import com.solvolio.commonlogos.library.resources.presenter.isDownloadable
import com.solvolio.commonlogos.library.resources.presenter.isRemovable
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.ReadLaterHelper

/**
 * Single source of implementation for actions for an individual resource.
 */
class ResourceActionHandlers(
        val info: IResourceInfo,
        private val libraryFragment: ILibraryParentFragment,
        private val downloadPresenter: ResourceDownloadPresenter,
        private val resourcePresenter: ResourcePresenter
)
{
    /**
     * Read from info once at construction and reused by every listener below.
     */
    val resourceId: String = info.resourceId

    /**
     * The button is shown only when both checks pass: the resource is an audio target and an audio
     * source is available. If either check fails, the button is GONE and takes no layout space.
     */
    fun setupAudioButtonUI(audioButton: View)
    {
        if (IResourceInfoUtility.isAudioTarget(info) && JavaResourceInfoUtility.isAudioSourceAvailable(info))
            audioButton.visibility = View.VISIBLE
        else
            audioButton.visibility = View.GONE
    }

    @JvmOverloads
    fun setupAudioButtonHandler(audioButton: View, alsoOnClick: () -> Unit = { })
    {
        audioButton.setOnClickListener {
            alsoOnClick()
            libraryFragment.handleResourceSelected(resourceId, true)
        }
    }

    @JvmOverloads
    fun setupDownloadButtonHandler(downloadButton: View, alsoOnClick: () -> Unit = { })
    {
        downloadButton.setOnClickListener {
            // Downloadability is checked again at click time. If the resource is no longer
            // downloadable, neither alsoOnClick nor the download runs.
            if (isDownloadable(info)) {
                alsoOnClick()
                downloadPresenter.download(listOf(info))
            }
        }
    }

    fun setupRemoveButtonHandler(downloadButton: View, alsoOnClick: () -> Unit)
    {
        downloadButton.setOnClickListener {
            // This uses the same click-time guard as download, so alsoOnClick and remove run only
            // while isRemovable holds.
            if (isRemovable(info)) {
                alsoOnClick()
                downloadPresenter.remove(listOf(info))
            }
        }
    }

    fun setupSearchButtonHandler(searchButton: View, alsoOnClick: () -> Unit)
    {
        searchButton.setOnClickListener {
            alsoOnClick()
            resourcePresenter.search(info)
        }
    }

    fun setupStartReadingPlanButtonHandler(startPlanButton: View, alsoOnClick: () -> Unit)
    {
        startPlanButton.setOnClickListener {
            // This handler sends its tracker event before alsoOnClick, while the info handler
            // reports after it.
            TrackerUtility.sendEvent("Library", "Start Plan")
            alsoOnClick()
            resourcePresenter.startReadingPlan(info)
        }
    }

    fun setupInfoButtonHandler(infoButton: View, alsoOnClick: () -> Unit)
    {
        infoButton.setOnClickListener {
            alsoOnClick()

            // Report via tracker.
            TrackerUtility.sendEvent("Library", "View Book Info", "resourceId", resourceId)

            // Show info dialog.
            val fragment = ResourceInfoFragment.newInstance(resourceId)
            // The dialog is shown on the hosting activity's fragment manager, tagged with the
            // dialog class's canonical name. This requires libraryFragment to be a
            // LibraryFragmentBase that is attached to an activity.
            val activity = (libraryFragment as LibraryFragmentBase).requireActivity()
            fragment.show(activity.supportFragmentManager, ResourceInfoFragment::class.java.canonicalName)
        }
    }

    /**
     * Visibility is decided only when this method is called, so a later reset leaves the button
     * visible until it is called again.
     */
    fun setupResetReadingProgressButtonUI(resetReadingProgressButton: View)
    {
        val manager = ReadingProgressManager.getInstance()

        if (manager.isReadingProgress(info.resourceId))
            resetReadingProgressButton.visibility = View.VISIBLE
        else
            resetReadingProgressButton.visibility = View.GONE
    }

    fun setupResetReadingProgressButtonHandler(resetReadingProgressButton: View, alsoOnClick: () -> Unit)
    {
        resetReadingProgressButton.setOnClickListener {
            alsoOnClick()
            resourcePresenter.resetReadingProgress(info.resourceId)
        }
    }

    /**
     * inReadLater is the state when the listener is attached, and each click acts on that snapshot
     * without reading the state again. afterAdd runs only when addToReadLater returns true, and
     * never on removal.
     */
    fun setupReadLaterButtonHandler(readLaterButton: View, inReadLater : Boolean, afterAdd: () -> Unit, alsoOnClick: () -> Unit)
    {
        readLaterButton.setOnClickListener {
            alsoOnClick()
            val resourceId = resourceId
            if (inReadLater) {
                ReadLaterHelper.removeFromReadLater(resourceId)
            } else {
                TrackerUtility.sendEvent("Library", "Add to Read Later")
                if (ReadLaterHelper.addToReadLater(resourceId))
                    afterAdd()
            }
        }
    }
}

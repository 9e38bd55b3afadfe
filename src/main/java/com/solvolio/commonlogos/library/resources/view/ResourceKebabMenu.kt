/*
 * Builds a bottom-sheet menu of actions for one library resource, looked up by id in the library
 * catalog with a fixed field set. All of the wiring happens in the init block. It fills in the
 * header, creates one ResourceActionHandlers for the resource, and attaches a handler to every
 * view referenced by each action group. Each handler gets a callback that closes the sheet. Most
 * of those callbacks go through finish, which also leaves selection mode on the shared selection
 * presenter, while the audio callback only calls dismiss.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.view.View
import com.solvolio.architecture.ExpandedBottomSheetDialog
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.LibraryItemKebabMenuBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.isDownloadable
import com.solvolio.commonlogos.library.resources.presenter.isRemovable
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.ScreenNavigator

/**
 * Displays a menu of actions that can be performed on a resource.
 */
class ResourceKebabMenu(
    context: Context,
    val resourceId: String,
    private val selectionPresenter: LibrarySelectionPresenter,
    val parentFragment: ILibraryParentFragment
) : ExpandedBottomSheetDialog(context) {

    /**
     * Runs during construction, so the catalog lookup and all handler wiring finish before the
     * dialog is shown.
     */
    init {
        val binding = LibraryItemKebabMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val resourceInfo =
            LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)

        // When the catalog has no info for the id, the sheet keeps the inflated layout with no
        // header text and no handlers attached.
        if (resourceInfo != null) {
            // Resource title and description UI
            binding.libraryInfoCover.setResourceAsync(resourceInfo)
            binding.libraryInfoTitle.text = IResourceInfoUtility.getBestTitle(resourceInfo)
            // Authors are shown as one line, e.g. ["A", "B"] becomes "A; B", and an empty list
            // leaves the description blank.
            binding.libraryInfoDescription.text = resourceInfo.authors.joinToString("; ")

            // One handler object serves every button, so all actions work on the same fetched
            // resourceInfo and on the parent fragment's presenters.
            val resourceActionHandlers = ResourceActionHandlers(
                resourceInfo,
                parentFragment,
                parentFragment.downloadPresenter,
                parentFragment.resourcePresenter,
            )

            // Set up audio button UI and handler
            resourceActionHandlers.setupAudioButtonUI(binding.libraryInfoAudio)
            resourceActionHandlers.setupAudioButtonHandler(binding.libraryInfoAudio) { dismiss() }

            // Show create reading plan button and set up handler
            val isReadingPlanApplicable = ReadingPlanManager.canCreateReadingPlanFor(resourceInfo.type)
            // Setting visibility on the group hides or shows all of its referenced views together.
            binding.startPlanGroup.visibility = if (isReadingPlanApplicable) View.VISIBLE else View.GONE
            if (isReadingPlanApplicable) {
                // Each group references several views by id. findViewById resolves them in this
                // dialog's content and filterNotNull drops ids that are not found, so every member
                // view present gets the same handler.
                binding.startPlanGroup.referencedIds
                    .map { findViewById<View>(it) }.filterNotNull()
                    .forEach { resourceActionHandlers.setupStartReadingPlanButtonHandler(it) { finish() } }
            }

            // Show download button and set up handler
            binding.downloadGroup.visibility = if (isDownloadable(resourceInfo)) View.VISIBLE else View.GONE
            // The handler is attached whether or not the group is visible, so reaching this action
            // depends only on the visibility set above.
            binding.downloadGroup.referencedIds
                .map { findViewById<View>(it) }.filterNotNull()
                .forEach { resourceActionHandlers.setupDownloadButtonHandler(it) { finish() } }

            // Set up read later button UI and handler
            val isInReadLater = resourceInfo.isInReadLater
            // The label reflects the current state, and the same flag goes to the handler below,
            // so a tap moves the resource to the opposite state.
            binding.libraryInfoReadLaterText.text =
                if (isInReadLater) getString(R.string.read_later_remove)
                else getString(R.string.read_later_add)
            binding.readLaterGroup.referencedIds
                .map { findViewById<View>(it) }.filterNotNull()
                .forEach {
                    // The first callback reports a count of 1 to the selection presenter, because
                    // this menu acts on a single resource.
                    resourceActionHandlers.setupReadLaterButtonHandler(
                        it,
                        isInReadLater,
                        { selectionPresenter.afterAddToReadLater(1) },
                        { finish() },
                    )
                }

            // Show remove button and set up handler
            binding.removeGroup.visibility = if (isRemovable(resourceInfo)) View.VISIBLE else View.GONE
            binding.removeGroup.referencedIds
                .map { findViewById<View>(it) }.filterNotNull()
                .forEach { resourceActionHandlers.setupRemoveButtonHandler(it) { finish() } }

            // Set up search button handler
            binding.searchGroup.referencedIds
                .map { findViewById<View>(it) }.filterNotNull()
                .forEach {
                    // The sheet is closed first, then the screen navigator goes back one screen.
                    // The !! throws if no navigator is available for this context.
                    resourceActionHandlers.setupSearchButtonHandler(it) {
                        finish()
                        val screenNavigator = ScreenNavigator.get(context)!!
                        screenNavigator.goBack()
                    }
                }

            // Set up about button handler
            binding.aboutGroup.referencedIds
                .map { findViewById<View>(it) }.filterNotNull()
                .forEach { resourceActionHandlers.setupInfoButtonHandler(it) { finish() } }

            // Set up reset reading progress button UI and handler
            resourceActionHandlers.setupResetReadingProgressButtonUI(binding.resetReadingProgressGroup)
            // The UI setup runs before the handlers are attached, the same order used for the
            // audio button.
            binding.resetReadingProgressGroup.referencedIds
                .map { findViewById<View>(it) }.filterNotNull()
                .forEach { resourceActionHandlers.setupResetReadingProgressButtonHandler(it) { finish() } }
        }
    }

    /**
     * Closes the BottomSheetDialog after most of the handlers are performed.
     */
    fun finish() {
        // The sheet is dismissed first, and selection mode is then turned off only if it is on.
        // This way an action taken from the menu also ends any multi-select state.
        dismiss()
        // finish select mode if apply
        if (selectionPresenter.isSelectMode)
            selectionPresenter.isSelectMode = false
    }

    companion object {
        /**
         * This is the single field set requested by the catalog lookup in init, and it is shared
         * by every menu instance.
         */
        val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.ABBREVIATED_TITLE,
            ResourceField.TYPE,
            ResourceField.USER_TAGS,
            ResourceField.AUTHORS,
            ResourceField.DOWNLOAD_STATE,
            ResourceField.TRAITS,
            ResourceField.CUSTOM_TITLE,
            ResourceField.CUSTOM_ABBREVIATED_TITLE,
            ResourceField.SUPPORTED_PLATFORMS
        )
    }
}

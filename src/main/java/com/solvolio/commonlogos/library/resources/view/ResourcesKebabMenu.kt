/*
 * Builds a bottom-sheet menu of bulk actions for a list of resource IDs. At construction it loads
 * those resources' catalog info and passes it to ResourcesActionHandlers. Four view groups
 * (download, remove, add to and remove from read later) are each shown only when the handlers
 * report that the action applies. Every view a group references is wired to the matching handler.
 * Each handler click also calls finish, which dismisses the sheet and turns off the presenter's
 * select mode.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.view.View
import com.solvolio.architecture.ExpandedBottomSheetDialog
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.databinding.LibraryItemsKebabMenuBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

class ResourcesKebabMenu(
    context: Context,
    val resourceIds: List<String>,
    private val selectionPresenter: LibrarySelectionPresenter,
    downloadPresenter: ResourceDownloadPresenter,
) : ExpandedBottomSheetDialog(context) {

    companion object {
        /**
         * The resource info handed to the action handlers is loaded with these fields.
         */
        val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.ABBREVIATED_TITLE,
            ResourceField.USER_TAGS,
            ResourceField.AUTHORS,
            ResourceField.DOWNLOAD_STATE,
            ResourceField.TRAITS,
            ResourceField.CUSTOM_TITLE,
            ResourceField.CUSTOM_ABBREVIATED_TITLE,
            ResourceField.SUPPORTED_PLATFORMS,
        )
    }

    /**
     * Set once at the end of init and read by show, so the decision reflects the catalog state at
     * construction.
     */
    private var doNotShow = false

    init {
        val kebabMenuBinding = LibraryItemsKebabMenuBinding.inflate(layoutInflater)
        setContentView(kebabMenuBinding.root)

        // The catalog is queried once, so visibility and handlers do not track later download or
        // tag changes while the sheet is open.
        val resourceInfos = LogosServices.getLibraryCatalog()
            .getResourceInfosForResourceIds(resourceIds, RESOURCE_FIELDS)
        val actionHandlers = ResourcesActionHandlers(resourceInfos, downloadPresenter)

        kebabMenuBinding.downloadGroup.apply {
            visibility = if (actionHandlers.isDownloadable()) View.VISIBLE else View.GONE

            // Each ID the group references is looked up in the dialog content, and IDs that
            // resolve to no view are dropped. Handlers are attached even when the group is hidden.
            referencedIds.toList().mapNotNull { id -> this@ResourcesKebabMenu.findViewById<View?>(id) }.forEach { v ->
                actionHandlers.setupDownloadButtonHandler(
                    context,
                    v,
                    alsoOnClick = { finish() }
                )
            }
        }

        kebabMenuBinding.removeGroup.apply {
            visibility = if (actionHandlers.isRemovable()) View.VISIBLE else View.GONE

            referencedIds.toList().mapNotNull { id -> this@ResourcesKebabMenu.findViewById<View?>(id) }.forEach { v ->
                actionHandlers.setupRemoveButtonHandler(
                    v,
                    alsoOnClick = { finish() }
                )
            }
        }

        kebabMenuBinding.readLaterAddGroup.apply {
            visibility = if (actionHandlers.isAddableToReadLater()) View.VISIBLE else View.GONE

            // Besides finishing, a successful add passes its result to the selection presenter
            // through afterAdd.
            referencedIds.toList().mapNotNull { id -> this@ResourcesKebabMenu.findViewById<View?>(id) }.forEach { v ->
                actionHandlers.setupAddToReadLaterButtonHandler(
                    v,
                    afterAdd = { selectionPresenter.afterAddToReadLater(it) },
                    alsoOnClick = { finish() }
                )
            }
        }

        kebabMenuBinding.readLaterRemoveGroup.apply {
            visibility = if (actionHandlers.isRemovableFromReadLater()) View.VISIBLE else View.GONE

            referencedIds.toList().mapNotNull { id -> this@ResourcesKebabMenu.findViewById<View?>(id) }.forEach { v ->
                actionHandlers.setupRemoveFromReadLaterButtonHandler(
                    v,
                    alsoOnClick = { finish() }
                )
            }
        }

        // Nothing to offer when every action group is hidden
        doNotShow = !(kebabMenuBinding.removeGroup.visibility == View.VISIBLE
                || kebabMenuBinding.downloadGroup.visibility == View.VISIBLE
                || kebabMenuBinding.readLaterAddGroup.visibility == View.VISIBLE
                || kebabMenuBinding.readLaterRemoveGroup.visibility == View.VISIBLE)
    }

    /**
     * With no applicable action the sheet is never displayed, but finish still runs so the caller
     * leaves select mode as if an action had been taken.
     */
    override fun show() {
        if (doNotShow) {
            finish()
        } else {
            super.show()
        }
    }

    /**
     * This is the single exit path for action clicks and the empty-menu case, so select mode
     * always ends together with the sheet.
     */
    fun finish() {
        dismiss()
        selectionPresenter.isSelectMode = false
    }
}

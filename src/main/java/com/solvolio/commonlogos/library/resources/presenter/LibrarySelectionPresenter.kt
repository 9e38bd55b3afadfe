package com.solvolio.commonlogos.library.resources.presenter

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.view.SelectBottomView
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.utility.android.ApplicationUtility

/**
 * Holds the library's multi-select state: whether select mode is on and which resources are
 * chosen. Every change is broadcast locally as SELECT_STATE_CHANGED.
 */
class LibrarySelectionPresenter(
    private val selectBottomView: SelectBottomView,
    private val libraryParentFragment: ILibraryParentFragment
) {
    /**
     * The list whose resources selectAll chooses and whose size bounds the selection.
     */
    interface IResourceListView {
        val allResourceIds: List<String>
        val count: Int
    }

    private val selectedIds = LinkedHashSet<String>()
    private var resourceListView: IResourceListView? = null

    init {
        selectBottomView.presenter = this
        selectBottomView.show(false)
    }

    /**
     * Leaving select mode drops the selection.
     */
    var isSelectMode: Boolean = false
        set(value) {
            field = value
            if (!value) selectedIds.clear()
            selectionChanged()
        }

    fun setResourceListView(view: IResourceListView) {
        resourceListView = view
    }

    fun isSelected(resourceId: String): Boolean = resourceId in selectedIds

    fun toggleSelect(resourceId: String) {
        if (!selectedIds.remove(resourceId)) selectedIds.add(resourceId)
        selectionChanged()
    }

    /**
     * True while some listed resource is not yet selected.
     */
    fun isSelectAllEnabled(): Boolean = selectedIds.size < (resourceListView?.count ?: 0)

    fun isUnselectAllEnabled(): Boolean = selectedIds.isNotEmpty()

    fun selectAll() {
        resourceListView?.let { selectedIds.addAll(it.allResourceIds) }
        selectionChanged()
    }

    fun unselectAll() {
        selectedIds.clear()
        selectionChanged()
    }

    /**
     * Opens the actions menu for the selected resources; nothing happens when none is selected.
     */
    fun onKebabMenuRequested() {
        if (selectedIds.isNotEmpty()) libraryParentFragment.showKebabMenu(selectedIds.toList())
    }

    /**
     * Tells the user how many resources went to Read Later.
     */
    fun afterAddToReadLater(count: Int) {
        if (count > 0) {
            val resources = ApplicationUtility.getApplicationContext().resources
            libraryParentFragment.showAddedToReadLaterMessage(
                resources.getQuantityString(R.plurals.library_added_to_read_later, count, count))
        }
    }

    private fun selectionChanged() {
        selectBottomView.show(isSelectMode)
        selectBottomView.setMessage(selectedIds.size)
        val intent = Intent(SELECT_STATE_CHANGED)
        intent.putExtra(EXTRA_SELECT_MODE, isSelectMode)
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent)
    }

    companion object {
        const val SELECT_STATE_CHANGED = "LibrarySelectionPresenter.SELECT_STATE_CHANGED"
        const val EXTRA_SELECT_MODE = "LibrarySelectionPresenter.extra.SELECT_MODE"
    }
}

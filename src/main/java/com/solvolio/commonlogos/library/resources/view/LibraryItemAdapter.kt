/*
 * Binds library catalog rows from a Cursor into RecyclerView item views. Each row is turned into a
 * ResourceInfo using LibraryResourceListFragment.RESOURCE_FIELDS. The ViewHolder fills in the
 * cover, title, authors and reading progress, sets up the audio and download buttons, and wires
 * click handling. Click behaviour depends on the select mode of the parent fragment's shared
 * selectionPresenter: in normal mode a tap opens the resource and a long press starts selection,
 * while in select mode taps toggle the checkbox. Each holder owns one DownloadProgressViewUpdater,
 * which starts monitoring once and is pointed at a new resource id on every bind.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.CursorRecyclerViewAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.databinding.LibraryItemBinding
import com.solvolio.commonlogos.library.resources.presenter.isDownloadable
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.view.ReadingProgressIndicator
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.utility.StringUtility

/**
 * The adapter starts with a null cursor, so it shows no rows until the base class is given one.
 */
class LibraryItemAdapter(context: Context, private val libraryParentFragment: ILibraryParentFragment): CursorRecyclerViewAdapter<LibraryItemAdapter.ViewHolder>(context, null) {
    val selectionPresenter = libraryParentFragment.selectionPresenter
    private val inflater = LayoutInflater.from(context)
    /**
     * In tablet mode each row uses the circular progress indicator; otherwise it uses the small
     * one.
     */
    private val tabletMode = context.resources.getBoolean(R.bool.library_enable_tablet_mode)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LibraryItemBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, cursor: Cursor) {
        // Select mode is read at bind time, so each row reflects the mode as it stood when the row
        // was last bound.
        val selectMode = selectionPresenter.isSelectMode
        holder.bind(LibraryCatalog.createResourceInfoFromRecord(cursor, LibraryResourceListFragment.RESOURCE_FIELDS), selectMode)
    }

    inner class ViewHolder (private val viewBinding: LibraryItemBinding): RecyclerView.ViewHolder(viewBinding.root) {
        private val readingProgress: ReadingProgressIndicator = if (tabletMode) viewBinding.readingProgressIndicatorCircle else viewBinding.readingProgressIndicatorSmall
        private val downloadProgressViewUpdater = DownloadProgressViewUpdater(libraryParentFragment.downloadProgressManager)

        /**
         * Monitoring starts once per holder, at creation. Rebinding a recycled holder only changes
         * the resource id through setResourceId.
         */
        init {
            val downloadProgress = viewBinding.libraryInfoDownloadProgress
            val downloadButton = viewBinding.libraryInfoDownload
            downloadProgressViewUpdater.startMonitoring(downloadProgress, downloadButton)
        }

        fun bind(resource: ResourceInfo, selectMode: Boolean) {
            // A resource with a null id throws here, before any view is touched.
            val resourceId = resource.resourceId!!
            downloadProgressViewUpdater.setResourceId(resourceId)
            viewBinding.libraryInfoCover.setResourceAsync(resource)
            viewBinding.libraryInfoTitle.text = IResourceInfoUtility.getBestTitle(resource)
            viewBinding.libraryInfoDescription.text = StringUtility.join(resource.authors, "; ")
            readingProgress.setResource(resource.resourceId, resource.version)

            // A fresh set of handlers is built on each bind, so the button listeners always act on
            // this row's current resource.
            val handlers = ResourceActionHandlers(
                    resource, libraryParentFragment, libraryParentFragment.downloadPresenter, libraryParentFragment.resourcePresenter)

            // Show/enable the audio button
            readingProgress.visibility = View.VISIBLE
            viewBinding.libraryInfoAudio.apply {
                handlers.setupAudioButtonUI(this)
                handlers.setupAudioButtonHandler(this)
                isEnabled = !selectMode
            }

            // Show/enable the download button
            viewBinding.libraryInfoDownload.apply {
                handlers.setupDownloadButtonHandler(this)
                visibility = View.VISIBLE
                // Shows a checkmark when the resource is local, a download icon when it can be
                // downloaded, and hides the button otherwise.
                when {
                    resource.downloadState.isLocal -> setImageResource(R.drawable.ic_checkmark)
                    isDownloadable(resource) -> setImageResource(R.drawable.ic_download)
                    else -> visibility = View.GONE
                }
                isEnabled = !selectMode
                // This check runs after the when block, so the parent's showDownloadButton setting
                // overrides any icon chosen above.
                if (!libraryParentFragment.showDownloadButton) visibility = View.GONE
            }

            viewBinding.libraryItemKebabMenu.isEnabled = !selectMode

            viewBinding.startReadingPlan.visibility = if (libraryParentFragment.shouldShowCustomButton(resource)) View.VISIBLE else View.GONE
            // The listener is attached even when the button is hidden; visibility alone controls
            // whether it can be tapped.
            viewBinding.startReadingPlan.setOnClickListener { libraryParentFragment.customButtonClicked(resource) }

            if (!selectMode) {
                viewBinding.libraryItemKebabMenu.setOnClickListener { libraryParentFragment.showKebabMenu(listOf(resourceId)) }
                viewBinding.libraryInfoRow.setOnClickListener(OnItemRowClickListener(resourceId))
                viewBinding.libraryInfoRow.setOnLongClickListener(OnItemRowLongClickListener(resourceId))
                viewBinding.itemCheckbox.visibility = View.GONE
            } else {
                val itemCheckbox = viewBinding.itemCheckbox
                itemCheckbox.visibility = View.VISIBLE
                itemCheckbox.isChecked = selectionPresenter.isSelected(resourceId)
                val toggleResourceSelection: (View) -> Unit = {
                    selectionPresenter.toggleSelect(resourceId)
                    itemCheckbox.isChecked = selectionPresenter.isSelected(resourceId)
                }
                itemCheckbox.setOnClickListener(toggleResourceSelection)
                viewBinding.libraryInfoRow.setOnClickListener(toggleResourceSelection)
            }
        }
    }

    private inner class OnItemRowClickListener(private val m_resourceId: String): View.OnClickListener {
        override fun onClick(v: View) {
            // The analytics event is sent before the parent opens the resource, passing false as
            // the second argument.
            TrackerUtility.sendEvent("Library", "Open Resource", "resourceId", m_resourceId)
            libraryParentFragment.handleResourceSelected(m_resourceId, false)
        }
    }

    private inner class OnItemRowLongClickListener(private val m_resourceId: String): View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            // A long press enters select mode and selects this row only when select mode is off.
            // Returning true consumes the event either way.
            if (!selectionPresenter.isSelectMode) {
                selectionPresenter.isSelectMode = true
                selectionPresenter.toggleSelect(m_resourceId)
            }
            return true
        }
    }
}

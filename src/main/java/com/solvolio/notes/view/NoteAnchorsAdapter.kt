/*
 * Shows a note's anchors as RecyclerView rows, each with a title taken from a library resource's
 * text range or from a parsed reference, plus a rich-text preview for text-range anchors. The
 * adapter keeps two parallel lists: items is filled by the constructor and addItems, and
 * itemTitles is filled as rows bind. removeItem deletes from both lists at one index, and
 * getAnchorTitles joins the titles. Previews load on the IO dispatcher under the adapter's job and
 * are shown through a Main-dispatcher child. Recycling a row cancels that row's job, and detaching
 * or cancelJobs cancels the whole adapter scope. The loading flag blocks row clicks while a
 * removal is pending or a list update is running.
 */
package com.solvolio.notes.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.NoteAnchorItemBinding
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.notes.viewinterface.IAnchorClickListener
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.richtext.RichTextUtility
import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The adapter is its own CoroutineScope, so every launch in a holder becomes a child of job.
 */
class NoteAnchorsAdapter(anchorsList: List<NoteAnchorDto>, private val clickListener: IAnchorClickListener) : RecyclerView.Adapter<NoteAnchorsAdapter.ViewHolder>(), CoroutineScope {
    /**
     * Set to true by a remove tap and reset to false only inside addItems or removeItem, so row
     * clicks do nothing until the list is updated.
     */
    internal var loading = false
    private var items: MutableList<NoteAnchorDto> = mutableListOf()
    /**
     * Titles are kept by adapter position in step with items, and they exist only for rows that
     * have been bound.
     */
    private var itemTitles: MutableList<String> = mutableListOf()
    /**
     * Once this job is cancelled, any later launch from this scope starts already cancelled, so no
     * more previews appear.
     */
    private val job = Job()

    init {
        items.addAll(anchorsList)
    }

    companion object {
        /**
         * Shared by all holders to parse and re-serialize preview XML in getShortContents.
         */
        val serializer: RichTextSerializer = ResourceRichTextUtility.getDefaultResourceSerializer()
    }

    inner class ViewHolder(binding: NoteAnchorItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView = binding.root
        private val categoryTitle = binding.referenceTitle
        private val categoryRemove = binding.removeAnchor
        internal val categoryPreview = binding.anchorPreview
        internal var viewHolderJob: Job? = null

        /**
         * Handles three cases: text range first, then reference, else unsupported. Only the first
         * two can keep the link color, and the title is clickable only while that color is kept.
         */
        fun bind(noteAnchor: NoteAnchorDto, clickListener: IAnchorClickListener) {
            categoryPreview.visibility = View.GONE
            var useDefaultColor = true
            // Holders are reused, so the link color is set again before a branch may replace it.
            categoryTitle.setTextColor(ContextCompat.getColor(containerView.context, R.color.reference_link_color))
            val anchorTitle: String
            if (noteAnchor.textRange != null) {
                // The id is normalized before the catalog lookup so both catalog calls use the
                // same form.
                val resourceId = LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange!!.resourceId)
                val resourceFields = ResourceFieldSet(ResourceField.ABBREVIATED_TITLE, ResourceField.TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.CUSTOM_TITLE, ResourceField.TYPE)
                val libraryEntry = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, resourceFields)
                if (libraryEntry != null) {
                    // Bibles show their best abbreviated title, while other resources show their
                    // full best title.
                    anchorTitle = if (IResourceInfoUtility.isBible(libraryEntry))
                        IResourceInfoUtility.getBestAbbreviatedTitle(libraryEntry)
                    else
                        IResourceInfoUtility.getBestTitle(libraryEntry)

                    // A preview is attempted only when the catalog knows the resource.
                    showTextRangeAnchor(noteAnchor, resourceId)
                } else {
                    anchorTitle = containerView.resources.getString(R.string.notes_unsupported_anchor)
                    useDefaultColor = false
                    categoryTitle.setTextColor(ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary))
                }
            } else if (noteAnchor.reference != null) {
                // The raw reference string is parsed into a typed reference, which is rendered in
                // the current locale.
                val reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(noteAnchor.reference!!.raw)
                anchorTitle = reference.renderCurrentLocalePlainText()
                // Non-Bible references keep their title but use the primary text color and get no
                // click listener.
                if (reference !is IBibleReference) {
                    useDefaultColor = false
                    categoryTitle.setTextColor(ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary))
                }
            } else {
                anchorTitle = containerView.resources.getString(R.string.notes_unsupported_anchor)
                useDefaultColor = false
                categoryTitle.setTextColor(ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary))
            }

            // Stores the title at this holder's adapter position so getAnchorTitles can join them; a
            // rebind replaces it. removeItem removes by the same index as items.
            if (this.adapterPosition < itemTitles.size) itemTitles[this.adapterPosition] = anchorTitle else itemTitles.add(this.adapterPosition, anchorTitle)
            categoryTitle.text = anchorTitle

            if (useDefaultColor) {
                categoryTitle.setOnClickListener {
                    if (!loading) {
                        clickListener.onItemClick(noteAnchor)
                    }
                }
            }

            // Setting loading before the callback means a second tap is ignored until removeItem
            // or addItems clears the flag.
            categoryRemove.setOnClickListener {
                if (!loading) {
                    loading = true
                    clickListener.onItemRemove(noteAnchor)
                }
            }
        }

        private fun showTextRangeAnchor(noteAnchor: NoteAnchorDto, resourceId: String) {
            // Lookup values are preferred one field at a time. For example, lookup.offset = 40
            // with lookup.length = null gives offset 40 and textRange.length.
            val rangeOffset = if (noteAnchor.textRange.lookup != null && noteAnchor.textRange.lookup.offset != null) {
                noteAnchor.textRange.lookup.offset
            } else {
                noteAnchor.textRange.offset
            }
            val rangeLength = if (noteAnchor.textRange.lookup != null && noteAnchor.textRange.lookup.length != null) {
                noteAnchor.textRange.lookup.length
            } else {
                noteAnchor.textRange.length
            }

            // The job is stored so onViewRecycled can cancel it when this row's view is reused.
            viewHolderJob = launch {
                // use closes the opened resource when the block ends, whether or not a range was
                // found.
                LogosServices.getOpenResourceHelper().openResource(resourceId)?.use { openResource ->
                    val workState = WorkState.NONE
                    val range = openResource.createTextRangeFromIndexedOffset(rangeOffset!!, rangeLength!!, workState)
                    if (range != null) {
                        var previewContents = range.getRichTextContent(workState)

                        // clean rich text that contains alternates
                        if (previewContents != null && previewContents.contains("<Alternate>"))
                            previewContents = RichTextUtility.cleanRichTextXml(previewContents)

                        // show the preview on the main thread
                        launch(Dispatchers.Main) {
                            // The color is passed as a hex string because wrapRichText takes the
                            // color as text.
                            val colorString = Integer.toHexString(ContextCompat.getColor(ContextUtility.getActivity(categoryPreview.context), R.color.notes_anchor_text_color))
                            previewContents?.let {
                                previewContents = RichTextUtility.wrapRichText(it, colorString)
                            }
                            // A null or blank preview leaves the view hidden, as bind set it.
                            if (!previewContents.isNullOrBlank()) {
                                categoryPreview.visibility = View.VISIBLE
                                categoryPreview.setRichText(getShortContents(previewContents!!))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Trims the preview to the resource-defined line limit first, then cuts the result at word
         * boundaries to the character limit, and returns XML again.
         */
        fun getShortContents(contents: String): String {
            val resources = categoryPreview.context.resources

            val maxPreviewLines = resources.getInteger(R.integer.note_list_preview_max_lines)
            val lineFilter = RichTextMaximumLinesFilter(maxPreviewLines)

            val maxPreviewCharacters = resources.getInteger(R.integer.note_list_preview_maximum_characters)
            val characterFilter = RichTextTruncateWordsFilter(maxPreviewCharacters)

            val previewDocument = serializer.readRichTextFromXml(contents, null)
            val truncatedDocument = lineFilter.execute(previewDocument)

            val preview = characterFilter.execute(truncatedDocument)
            return serializer.writeRichTextToXml(preview)
        }
    }

    /**
     * Work launched here runs on IO by default and is tied to job for cancellation.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = NoteAnchorItemBinding.inflate(layoutInflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)

        // Re-hide the anchor preview before this view holder is reused.
        holder.categoryPreview.visibility = View.GONE

        // Cancelling a row's job stops its pending preview so it cannot land on a reused view.
        if (holder.viewHolderJob != null && !holder.viewHolderJob!!.isCancelled){
            holder.viewHolderJob?.cancel()
        }
    }

    /**
     * Replaces both lists. When noteList is null, nothing changes but all rows are still redrawn.
     * Titles are rebuilt as rows bind again.
     */
    fun addItems(noteList: List<NoteAnchorDto>?) {
        loading = true
        if (noteList != null) {
            items.clear()
            itemTitles.clear()
            items.addAll(noteList)
        }
        notifyDataSetChanged()
        loading = false
    }

    fun removeItem(noteAnchor: NoteAnchorDto){
        loading = true
        // An anchor matches when its reference raw, text range saved value and headword text all
        // equal the target's. Nulls compare equal, and only the first match is removed.
        val itemIdx = items.indexOfFirst { it ->
            (it.reference?.raw == noteAnchor.reference?.raw && it.textRange?.saved == noteAnchor.textRange?.saved && it.headword?.text == noteAnchor.headword?.text)
        }
        if (itemIdx != -1){
            items.removeAt(itemIdx)
            // The title is removed at the same index so itemTitles stays aligned with items.
            itemTitles.removeAt(itemIdx)
            notifyItemRemoved(itemIdx)
        }
        loading = false
    }

    fun getAnchorTitles(): String {
        // Joins the titles with the default ", " separator, for example "John 3:16, Genesis 1:1".
        return itemTitles.joinToString()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Detaching cancels every preview in flight along with the adapter's scope.
        if (!job.isCancelled){
            job.cancel()
        }
    }

    /**
     * Does the same as detaching, for callers that want to stop loading without detaching the
     * adapter.
     */
    fun cancelJobs(){
        if (!this.job.isCancelled){
            this.job.cancel()
        }
    }
}

/*
 * Shows clippings in a RecyclerView, preparing each row's text on a background coroutine and then
 * applying it to the views on the main thread. The adapter is its own CoroutineScope, combining
 * the IO dispatcher with one parent job. Each bind launches a child job that is stored in the
 * holder and cancelled when the row is recycled. Detaching from the RecyclerView, or calling
 * cancelJobs, cancels the parent job and with it every child. Rich-text previews are parsed,
 * limited by line count, truncated by words and written back as XML through one shared serializer.
 */
package com.solvolio.commonlogos.clippings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.ClippingBinding
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.richtext.RichTextUtility
import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import com.solvolio.utility.DateUtility
import com.solvolio.utility.FriendlyDateRenderer
import com.solvolio.utility.android.ContextUtility

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ClippingsAdapter(clippingsList: List<ClippingBase>, private val clippingClickListener: IClippingClickListener) :
        RecyclerView.Adapter<ClippingsAdapter.ViewHolder>(), CoroutineScope {
    /**
     * Filled once in init; nothing here adds or removes items afterwards, so the item count stays
     * fixed for the adapter's life.
     */
    private val items = ClippingCollection()

    init {
        items.addAll(clippingsList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ClippingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.getSize()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val clipping = items[position]
        holder.bind(clipping, clippingClickListener)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Stops a pending bind for the previous clipping from writing into this reused row;
        // cancelling the outer job also cancels its nested main-thread launch if that has not yet
        // run.
        holder.viewHolderJob?.let { if (!it.isCancelled) it.cancel() }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cancellation of the parent job is permanent, so coroutines launched in this scope
        // afterwards start already cancelled.
        cancelJobs()
    }

    fun cancelJobs() {
        // Cancelling the parent cancels every holder's bind job, because each was launched as its
        // child.
        if (!job.isCancelled) job.cancel()
    }

    inner class ViewHolder(val binding: ClippingBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds only the most recent bind's job; an earlier one is cancelled through
         * onViewRecycled, not here.
         */
        internal var viewHolderJob: Job? = null
        val resourceTitle: TextView = binding.clippingResourceTitle
        var createdDate: TextView = binding.clippingCreatedDate
        val clippingTitle: LogosRichTextView = binding.clippingTitle
        var clippingContent: LogosRichTextView = binding.clippingContent
        var divider: View = binding.contentDivider
        var noteContent: LogosRichTextView = binding.notesContent
        var tag: TextView = binding.clippingTag
        /**
         * Captured at construction, before any bind changes the colour, so a valid-resource row
         * can restore it after an invalid-resource row has overridden it.
         */
        private val defaultResourceTitleColors = resourceTitle.textColors

        fun bind(clipping: ClippingBase, clickListener: IClippingClickListener) {
            // Runs on the IO dispatcher from coroutineContext, so the resource lookup, date
            // parsing and rich-text trimming stay off the main thread.
            viewHolderJob = launch {
                val lookupResource = clipping.resourceId
                val hasValidResource = ClippingBase.isValidResource(lookupResource)
                val resourceTitle = ClippingBase.getResourceBestTitle(lookupResource)

                val instantModifiedDate = DateUtility.parseIso8601(clipping.createdAtDate)
                val createdDate = FriendlyDateRenderer.renderFriendlyDate(instantModifiedDate)

                val maxLines = clippingTitle.context.resources.getInteger(R.integer.note_list_preview_max_lines)
                val maxCharacters = clippingTitle.context.resources.getInteger(R.integer.note_list_preview_maximum_characters)
                // The title preview is cut to one line and a 30-character word-truncation budget,
                // independent of the resource-defined limits used for content and notes.
                val firstTitleLine = getShortContents(clipping.serializeRichTextTitle(), 1, 30)
                val clippingTitle = getShortContents(clipping.serializeRichTextContent(), maxLines, maxCharacters)
                val serializedText = clipping.serializeRichTextNotes()
                val hasRunText = RichTextUtility.hasRunText(serializedText)

                // Notes are trimmed only when they contain run text; otherwise the empty string is
                // never shown because the notes view is hidden below.
                val noteContent = if (hasRunText) getShortContents(serializedText, maxLines, maxCharacters) else ""

                val emptyTags = clipping.tags.isEmpty()

                // Every view change happens here on the main thread, using only values already
                // computed above.
                launch(Dispatchers.Main) {
                    // Reset on every bind so the click reports the clipping currently shown, not
                    // one from an earlier use of this row.
                    binding.root.setOnClickListener { clickListener.onClippingClick(clipping) }
                    // The qualifier is required because locals with the same names as the
                    // properties shadow them inside this coroutine.
                    this@ViewHolder.resourceTitle.text = resourceTitle
                    this@ViewHolder.createdDate.text = createdDate
                    // The local clippingTitle holds the trimmed content preview, so it goes into
                    // the content view.
                    clippingContent.setRichText(clippingTitle)
                    // Both branches set colour, listener and title visibility, so a recycled row
                    // never keeps state from its previous clipping.
                    if (hasValidResource) {
                        this@ViewHolder.resourceTitle.setTextColor(defaultResourceTitleColors)
                        this@ViewHolder.resourceTitle.setOnClickListener { clickListener.onResourceReferenceClick(clipping.resourceId, clipping.startPosition) }
                        // only show clipping title if there is a valid resource, otherwise this becomes the title
                        this@ViewHolder.clippingTitle.visibility = View.VISIBLE
                        this@ViewHolder.clippingTitle.setRichText(firstTitleLine)
                    } else {
                        this@ViewHolder.resourceTitle.setTextColor(ContextUtility.obtainStyledColorAttribute(binding.root.context, android.R.attr.textColorPrimary))
                        this@ViewHolder.resourceTitle.setOnClickListener(null)
                        this@ViewHolder.resourceTitle.isClickable = false
                        this@ViewHolder.clippingTitle.visibility = View.GONE
                    }
                    if (hasRunText) {
                        divider.visibility = View.VISIBLE
                        this@ViewHolder.noteContent.visibility = View.VISIBLE
                        this@ViewHolder.noteContent.setRichText(noteContent)
                    } else {
                        divider.visibility = View.GONE
                        this@ViewHolder.noteContent.visibility = View.GONE
                    }
                    if (emptyTags) {
                        tag.visibility = View.GONE
                    } else {
                        tag.visibility = View.VISIBLE
                        // Only the first tag is displayed, however many the clipping has.
                        tag.text = clipping.tags[0]
                    }
                }
            }
        }

        /**
         * Limits lines first and then truncates words, so maxCharacters applies to the already
         * line-limited text; for example, 1 line and 30 characters yields at most the first line,
         * cut to about 30 characters.
         */
        fun getShortContents(contents: String, maxLines: Int, maxCharacters: Int): String {
            val maxLinedContent = RichTextMaximumLinesFilter(maxLines)
                    .execute(serializer.readRichTextFromXml(contents, null))
            val shortContent = RichTextTruncateWordsFilter(maxCharacters)
                    .execute(maxLinedContent)
            return serializer.writeRichTextToXml(shortContent)
        }
    }

    /*
    Encapsulates our clipping collection to ensure the Ids are
    maintained since the underlying list does not guarantee uniqueness.
     */
    private class ClippingCollection {
        private var clippings = mutableListOf<ClippingBase>()
        private val clippingIds = mutableSetOf<Long>()

        /**
         * Indexes the list in insertion order; duplicate clippings stay in the list even though
         * the id set collapses them, so getSize counts them.
         */
        operator fun get(i: Int) = clippings[i]

        fun getSize() = clippings.size

        fun addAll(notes: List<ClippingBase>) {
            clippings.addAll(notes)
            clippingIds.addAll(notes.map { it.clippingId })
        }
    }

    /**
     * The parent of every bind coroutine, which cancelJobs and onDetachedFromRecyclerView cancel.
     */
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    companion object {
        /**
         * One serializer, held in the companion, is shared by every holder's getShortContents.
         */
        private val serializer: RichTextSerializer = ResourceRichTextUtility.getDefaultResourceSerializer()
    }
}

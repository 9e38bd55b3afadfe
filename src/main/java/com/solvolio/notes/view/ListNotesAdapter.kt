/*
 * Shows a list of notes in which each row previews the text that the note's first anchor points
 * to. The adapter owns the note list and one parent job. Each bind hides both preview views, works
 * out a markup style from the note's highlight, then launches a coroutine on the IO dispatcher
 * that opens the resource and builds a text range. It then switches to Main to show either the
 * markup view or a trimmed rich-text view. Recycling a row cancels that row's job, while detaching
 * from the RecyclerView or calling cancelJobs cancels the parent job and so every row's job.
 */
package com.solvolio.notes.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.NotesListOfNotesItemBinding
import com.solvolio.commonlogos.view.LogosMarkupView
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.documents.contracts.highlighting.HighlightingManager
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.documents.contracts.notes.NoteMarkupUtility
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NotesToolColorUtil
import com.solvolio.notes.viewinterface.INoteItemClickListener
import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListNotesAdapter(private val clickListener: INoteItemClickListener) :
    RecyclerView.Adapter<ListNotesAdapter.ViewHolder>(), CoroutineScope {

    /**
     * Parent of every preview coroutine, since coroutineContext adds it to each launch, so
     * cancelling it stops all row loads at once.
     */
    private val job: CompletableJob = Job()
    /**
     * Resource opening and range building run on IO, and the UI work inside each coroutine
     * switches to Main itself.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Changing this list directly bypasses the notify calls, so the RecyclerView is not told and
     * its positions can drift from the list.
     */
    var items = mutableListOf<Note>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            NotesListOfNotesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    /**
     * A late result from a cancelled job would otherwise draw the previous note's text into a
     * reused row.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.markupPreview.invalidate()
        // A null job compares as not false, so rows that never launched skip the cancel.
        if (holder.viewHolderJob?.isCancelled == false) {
            holder.viewHolderJob?.cancel()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Cancelling the parent also cancels every child job still attached to a holder.
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    fun addItems(notesList: List<Note>) {
        val currentItemCount = items.size
        items.addAll(notesList)
        // The range starts at the old size, so with 10 items and 5 added it inserts positions 10
        // through 14.
        notifyItemRangeInserted(currentItemCount, notesList.size)
    }

    /**
     * Does the same cancellation as detaching, for callers that end the list themselves.
     */
    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    inner class ViewHolder(binding: NotesListOfNotesItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        internal val markupPreview: LogosMarkupView = binding.markupView
        private val richTextView: LogosRichTextView = binding.plainTextView
        /**
         * Set only when bind launches a load, and cancelled by onViewRecycled.
         */
        internal var viewHolderJob: Job? = null

        fun bind(note: Note, clickListener: INoteItemClickListener) {
            var noteResourceId: String
            var markupDefinition: ResourceMarkup?
            // A reused row drops the previous note's preview until this note's one loads.
            markupPreview.visibility = View.GONE
            richTextView.visibility = View.GONE
            // Only notes with a highlight value get a preview; other rows keep both views hidden
            // but stay clickable.
            note.noteStyle?.highlight?.value?.let { highlightValue ->
                val noteStyle = NoteMarkupKind.fromJson(highlightValue)
                val markupStylePath = NoteMarkupUtility.getMarkupStylePath(
                    noteStyle,
                    note.noteStyle?.markupStyle
                )
                // A default colour highlight with a note colour builds a one-off style from that
                // colour. Any other path must be registered with HighlightingManager, or the !!
                // below throws.
                if (markupStylePath == VisualMarkupInternalStyle.HighlightWithColorStyleDefault.stylePath && note.noteStyle?.color != null) {
                    markupDefinition =
                        VisualMarkupInternalStyle.createHighlightWithStyleColor(
                            NotesToolColorUtil.getColor(note.noteStyle!!.color)
                        ).resourceMarkup
                } else {
                    markupDefinition =
                        HighlightingManager.instance.getStyleByStylePath(markupStylePath)!!.resourceMarkup
                }
                val noteAnchor = note.noteAnchors?.first()
                // Only the first anchor is used, and only when it has a text range; otherwise no
                // load starts.
                note.noteAnchors?.get(0)?.let { anchor ->
                    if (anchor.textRange != null) {
                        // The normalised id is used both to open the resource and to tag the
                        // markup preview.
                        noteResourceId = LogosServices.libraryCatalog.normalizeResourceId(
                            anchor.textRange.resourceId
                        )

                        getTextForTextRange(
                            anchor,
                            noteResourceId,
                            markupDefinition
                        )
                    }
                }
            }

            // The click handler is set whether or not a preview loads, and it passes only the note
            // id.
            containerView.setOnClickListener {
                clickListener.onNoteClick(note.id)
            }
        }

        /**
         * Loads the anchored text off the main thread and fills whichever preview view matches the
         * markup, on Main.
         */
        private fun getTextForTextRange(
            noteAnchor: NoteAnchorDto,
            resourceId: String,
            markup: ResourceMarkup?
        ) {
            // Prefer the lookup range, falling back to the anchor's own range
            val startOffset = noteAnchor.textRange.lookup?.offset
                ?: noteAnchor.textRange.offset
            // Offset and length fall back separately: a lookup with offset 120 and no length, on
            // an anchor of length 40, gives offset 120 and length 40.
            val length = noteAnchor.textRange.lookup?.length
                ?: noteAnchor.textRange.length
            // The job is kept on the holder so recycling can cancel it. The Main-thread update
            // below runs inside this coroutine, so it is cancelled along with it, and the resource
            // stays open until it is done.
            viewHolderJob = launch {
                // A null resource or a null text range leaves both views hidden. use closes the
                // resource only after the Main-thread block finishes.
                LogosServices.openResourceHelper.openResource(resourceId)?.use { resource ->
                    resource.createTextRangeFromIndexedOffset(
                        startOffset,
                        length,
                        WorkState.NONE
                    )?.let { textRange ->
                        withContext(Dispatchers.Main) {
                            // With markup, the highlighted range is drawn by the markup view and
                            // the plain view stays hidden.
                            if (markup != null) {
                                markupPreview.visibility = View.VISIBLE
                                richTextView.visibility = View.GONE
                                markupPreview.setResourceTextRange(
                                    resourceId,
                                    textRange.saveToString(),
                                    markup,
                                    30
                                )
                            } else {
                                // Without markup, the text is shown as rich text styled with the
                                // app's current colour scheme, scaling and line spacing.
                                markupPreview.visibility = View.GONE
                                richTextView.visibility = View.VISIBLE
                                val resourceSettings = LogosServices.getSettingsModel(
                                    ApplicationUtility.getApplicationContext()
                                )
                                val richText =
                                    textRange.getRichTextContent(WorkState.NONE)
                                val readerResourceSerializer =
                                    ResourceRichTextUtility.defaultResourceSerializer
                                // The range's rich text is parsed from XML into lines so the
                                // filters below can trim it.
                                var lines = readerResourceSerializer.readRichTextFromXml(richText , null)
                                // The line limit is applied first, then the character limit, both
                                // read from integer resources.
                                lines = RichTextMaximumLinesFilter(
                                    richTextView.context.resources.getInteger(R.integer.overlap_note_list_preview_max_lines)
                                ).execute(lines)
                                lines = RichTextTruncateWordsFilter(
                                    richTextView.context.resources.getInteger(R.integer.overlap_note_list_preview_maximum_characters)
                                ).execute(lines)
                                richTextView.setSettings(
                                    ResourceDisplaySettingsBuilder()
                                        .setColorScheme(resourceSettings.colorScheme)
                                        .setTextScaling(resourceSettings.textScale)
                                        .setLineSpacing(resourceSettings.lineSpacing)
                                        .build()
                                )
                                // The filtered lines are written back to XML because the rich text
                                // view takes XML.
                                richTextView.setRichText(readerResourceSerializer.writeRichTextToXml(lines))
                            }
                        }
                    }
                }
            }
        }
    }

    companion object
}

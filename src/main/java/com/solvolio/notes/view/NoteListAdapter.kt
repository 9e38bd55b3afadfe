/*
 * Shows notes in a RecyclerView list, one row per note, with an anchor title and optional preview,
 * plain contents, last-edit time, note and highlight icons and a selection checkbox. The adapter
 * keeps its notes in a NoteCollection, which pairs an ordered list with a set of ids, and the
 * inner ViewHolder reads adapter state such as selectionOption and selectedNoteIds while binding.
 * Anchored text previews load on the adapter's own coroutine scope on the IO dispatcher and are
 * posted to the main thread; each holder keeps its job so recycling can cancel it. Selection
 * changes are reported through updateSelectionCount after each change to the selected ids.
 */
package com.solvolio.notes.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.NoteListCategoryItemBinding
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.INoteClickListener
import com.solvolio.richtext.RichTextToSpannableString
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.WorkState

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The adapter is its own CoroutineScope, so launch inside a ViewHolder creates a child of the
 * adapter's job, and cancelJobs stops every pending preview load at once.
 */
class NoteListAdapter(internal val clickListener: INoteClickListener) : RecyclerView.Adapter<NoteListAdapter.ViewHolder>(),
    CoroutineScope {

    /**
     * When true, rows show a checkbox, and a row tap toggles selection instead of opening the
     * note. bind reads this flag, so rows already on screen keep their old look until they are
     * bound again.
     */
    internal var selectionOption: Boolean = false
    /**
     * Ids of the checked notes. Other code can read it but only this class replaces it, and
     * setSelection swaps in a new list, so a reference taken earlier no longer sees later changes.
     */
    var selectedNoteIds: MutableList<String> = ArrayList()
        private set

    private val items: NoteCollection = NoteCollection()
    /**
     * Parent of all preview-loading coroutines. It is never replaced, so once cancelled, any
     * coroutine later launched in this scope starts out cancelled.
     */
    private var job: CompletableJob = Job()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            NoteListCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    /**
     * Bound rows change visibility, color filters and text, so a reused holder is reset here
     * before the next bind sets them again.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Reset all views to default state
        holder.anchorView.visibility = View.GONE
        holder.noteIconBackground.clearColorFilter()
        holder.noteIconForeground.clearColorFilter()
        holder.highlightIconBackground.clearColorFilter()
        holder.highlightIconForeground.clearColorFilter()
        holder.noteContentsPlain.text = ""
        holder.noteContentsPlain.visibility = View.GONE
        holder.noteIcon.visibility = View.VISIBLE
        holder.highlightIcon.visibility = View.VISIBLE
        holder.noteCheckBox.visibility = View.GONE
        holder.anchorPreview.visibility = View.GONE
        holder.anchorPreview.visibility = View.VISIBLE

        // Cancel the job
        val jobHolder = holder.viewHolderJob
        // Cancels the preview load started by the previous bind, so a late result cannot write the
        // old note's text into a row now showing another note.
        if (jobHolder?.isCancelled == false) {
            holder.viewHolderJob?.cancel()
        }
    }

    /**
     * Inner class, so it can read selectionOption, selectedNoteIds and the adapter's coroutine
     * scope directly.
     */
    inner class ViewHolder(binding: NoteListCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        internal val anchorView: ConstraintLayout = binding.anchorsView
        private val categoryTitle: TextView = binding.referenceTitle
        private val additionalAnchors: TextView = binding.additionAnchors
        private val quoteBar: View = binding.quoteBar
        internal val anchorPreview: TextView = binding.anchorPreview
        internal val noteContentsPlain: TextView = binding.noteContentsSimplified
        internal val noteIcon: FrameLayout = binding.noteIcon
        internal val noteIconBackground: ImageView = binding.noteIconBackground
        internal val noteIconForeground: ImageView = binding.noteIconForeground
        internal val highlightIcon: FrameLayout = binding.highlightIcon
        internal val highlightIconBackground: ImageView = binding.highlightIconBackground
        internal val highlightIconForeground: ImageView = binding.highlightIconForeground
        private val noteEditTime: TextView = binding.noteEditTime
        internal val noteCheckBox: CheckBox = binding.notesItemCheckbox
        /**
         * Job of the preview coroutine launched by showTextRangeAnchor; null until a text-range
         * preview has been requested.
         */
        internal var viewHolderJob: Job? = null

        /**
         * Fills one row from a note and wires its click handlers. The handlers capture this note,
         * so each bind replaces them.
         */
        fun bind(note: Note, clickListener: INoteClickListener) {

            if (!note.noteAnchors.isNullOrEmpty()) {
                anchorView.visibility = View.VISIBLE
                setUpAnchor(note)
            } else
                anchorView.visibility = View.GONE

            // Plain contents are hidden by default when an anchor is shown, but non-empty rich
            // text below makes them visible anyway. For example, an anchored note with contents
            // "abc" shows both the anchor and the text.
            noteContentsPlain.visibility = if (anchorView.isVisible) View.GONE else View.VISIBLE
            note.noteContents?.let {
                val richTextString =
                    RichTextToSpannableString.spannableStringFromRichText(it)
                if (richTextString.isNotEmpty()) {
                    noteContentsPlain.visibility = View.VISIBLE
                    noteContentsPlain.text = richTextString
                }
            }
            noteEditTime.text = getLastEditString(note.lastEditValue, note.lastEditUnit)

            if (note.noteStyle != null) {
                noteIcon.visibility = View.VISIBLE
                highlightIcon.visibility = View.VISIBLE
                // The note icon and highlight icon are made visible first, because the two style
                // methods may hide them again when the style has no usable color or icon.
                setNoteStyle(note.noteStyle!!)
                setNoteHighlightStyle(note.noteStyle!!)
            } else {
                noteIcon.visibility = View.GONE
                highlightIcon.visibility = View.GONE
            }

            if (selectionOption) {
                noteCheckBox.visibility = View.VISIBLE
                noteCheckBox.isChecked = selectedNoteIds.contains(note.id)
            } else {
                noteCheckBox.visibility = View.GONE
            }
            // The checkbox has already toggled itself when this runs, so noteSelected reads the
            // new checked state.
            noteCheckBox.setOnClickListener {
                noteSelected(note.id,clickListener)
            }
            containerView.setOnClickListener {
                if (selectionOption) {
                    // A row tap in selection mode has to flip the checkbox by hand before
                    // noteSelected reads its state.
                    noteCheckBox.isChecked = !noteCheckBox.isChecked
                    noteSelected(note.id, clickListener)
                } else
                    clickListener.onNoteClick(note)
            }
            containerView.setOnLongClickListener {
                if (!selectionOption)
                    clickListener.onNoteLongClick(note)
                // The long click is always consumed, even in selection mode where it does nothing,
                // so it never also fires as a normal click.
                return@setOnLongClickListener true
            }
        }

        /**
         * Shows only the first anchor. A text range is looked up in the library catalog and titled
         * from the resource; otherwise a reference is rendered as plain text. With neither, or
         * with no resource info, the row shows the unsupported-anchor string in the primary text
         * color and gets no click handler.
         */
        private fun setUpAnchor(note: Note) {
            val noteAnchor = note.noteAnchors!![0]
            var unSupportedAnchor = false
            var anchorTitle: String
            // The preview views start hidden and appear only once the asynchronous load finds
            // text. The title color is reset because an unsupported anchor in a reused row may
            // have changed it.
            quoteBar.visibility = View.GONE
            anchorPreview.visibility = View.GONE
            additionalAnchors.visibility = View.GONE
            categoryTitle.setTextColor(
                ContextCompat.getColor(
                    containerView.context,
                    R.color.reference_link_color
                )
            )

            if (noteAnchor.textRange != null) {
                val resourceId =
                    noteAnchor.textRange!!.resourceId.let {
                        LogosServices.getLibraryCatalog().normalizeResourceId(it)
                    }
                val fields = ResourceFieldSet(
                    ResourceField.ABBREVIATED_TITLE,
                    ResourceField.TITLE,
                    ResourceField.CUSTOM_ABBREVIATED_TITLE,
                    ResourceField.CUSTOM_TITLE,
                    ResourceField.TYPE
                )
                val resourceInfo =
                    CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, fields)
                if (resourceInfo == null) {
                    anchorTitle =
                        containerView.resources.getString(R.string.notes_unsupported_anchor)
                    unSupportedAnchor = true
                    categoryTitle.setTextColor(
                        ContextUtility.obtainStyledColorAttribute(
                            containerView.context, android.R.attr.textColorPrimary
                        )
                    )
                } else {
                    // Bible resources get the best abbreviated title, and all other resources get
                    // the best full title.
                    anchorTitle = if (IResourceInfoUtility.isBible(resourceInfo))
                        IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo)
                    else
                        IResourceInfoUtility.getBestTitle(resourceInfo)

                    // The anchored text is loaded only when the note has no contents of its own,
                    // so a preview never sits beside the note's text.
                    if (note.noteContents == null || note.noteContents!!.isBlank()) {
                        // show the anchored text as a preview
                        showTextRangeAnchor(noteAnchor)
                    }
                }
            } else {
                if (noteAnchor.reference == null) {
                    anchorTitle =
                        containerView.resources.getString(R.string.notes_unsupported_anchor)
                    unSupportedAnchor = true
                    categoryTitle.setTextColor(
                        ContextUtility.obtainStyledColorAttribute(
                            containerView.context, android.R.attr.textColorPrimary
                        )
                    )
                } else {
                    anchorTitle =
                        LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                            .tryLoadReference(noteAnchor.reference!!.raw)
                            .renderCurrentLocalePlainText()
                }
            }
            categoryTitle.text = anchorTitle

            // Other anchors are counted, not shown. With three anchors, the string is formatted
            // with 2.
            if (note.noteAnchors!!.count() > 1) {
                additionalAnchors.visibility = View.VISIBLE
                additionalAnchors.text =
                    containerView.resources.getString(
                        R.string.notes_additional_anchors, note.noteAnchors!!.count() - 1
                    )
            }

            if (!unSupportedAnchor)
                categoryTitle.setOnClickListener {
                    clickListener.onNoteAnchorClicked(noteAnchor)
                }
        }

        /**
         * Loads the anchored passage on the IO dispatcher and shows it under a quote bar on the
         * main thread. The main-thread update is a child of the IO coroutine, so cancelling
         * viewHolderJob also drops an update that has not run yet.
         */
        private fun showTextRangeAnchor(noteAnchor: NoteAnchorDto) {
            val resourceId =
                noteAnchor.textRange!!.resourceId.let {
                    LogosServices.getLibraryCatalog().normalizeResourceId(it)
                }
            // Lookup values are used first, then the text range's own values. For example, with no
            // lookup and a range offset of 120 and length of 40, the text at 120..159 is
            // requested.
            val offset = noteAnchor.textRange!!.lookup?.offset ?: noteAnchor.textRange!!.offset
            val length = noteAnchor.textRange!!.lookup?.length ?: noteAnchor.textRange!!.length

            viewHolderJob = launch {
                // use closes the opened resource when the block ends, including when the coroutine
                // is cancelled or the load throws.
                LogosServices.getOpenResourceHelper().openResource(resourceId).use {
                    // Without both an offset and a length no range can be built, so the preview
                    // stays hidden.
                    if (offset != null && length != null) {
                        val workState = WorkState.NONE
                        val newResource =
                            it?.createTextRangeFromIndexedOffset(offset, length, workState)
                        if (newResource != null) {
                            val richTextString =
                                RichTextToSpannableString.spannableStringFromRichText(
                                    newResource.getRichTextContent(
                                        workState
                                    )
                                )
                            if (richTextString.isNotBlank())
                                // Views may only be changed on the main thread, so the finished
                                // text is posted there.
                                launch(Dispatchers.Main) {
                                    quoteBar.visibility = View.VISIBLE
                                    anchorPreview.visibility = View.VISIBLE
                                    anchorPreview.text = richTextString
                                }
                        }
                    }
                }
            }
        }

        /**
         * Turns the note's age into a localized phrase. The value is parsed with toInt, so it must
         * be a whole number, or a NumberFormatException is thrown. It is passed twice: once to
         * choose the plural form and once to fill the placeholder. For example, "3" with DAYS
         * picks the days plural for 3. SECONDS ignores the value and uses a fixed string.
         */
        private fun getLastEditString(lastEditValue: String, lastEditUnit: LastEditUnit): String =
            when (lastEditUnit) {
                LastEditUnit.YEARS -> containerView.resources.getQuantityString(
                    R.plurals.notes_edit_years, lastEditValue.toInt(), lastEditValue.toInt()
                )
                LastEditUnit.MONTHS -> containerView.resources.getQuantityString(
                    R.plurals.notes_edit_months, lastEditValue.toInt(), lastEditValue.toInt()
                )
                LastEditUnit.DAYS -> containerView.resources.getQuantityString(
                    R.plurals.notes_edit_days, lastEditValue.toInt(), lastEditValue.toInt()
                )
                LastEditUnit.HOURS -> containerView.resources.getQuantityString(
                    R.plurals.notes_edit_hours, lastEditValue.toInt(), lastEditValue.toInt()
                )
                LastEditUnit.MINUTES -> containerView.resources.getQuantityString(
                    R.plurals.notes_edit_minutes, lastEditValue.toInt(), lastEditValue.toInt()
                )
                LastEditUnit.SECONDS -> containerView.resources.getString(R.string.notes_edit_seconds)
            }

        /**
         * Sets the indicator drawables from the style and tints the background by multiplying it
         * with the style color. A zero color resource or a HIDDEN indicator hides the whole note
         * icon, overriding the visibility bind set just before.
         */
        private fun setNoteStyle(style: NoteStyleDto) {
            val noteIconStyle = NoteIconStyle(style)
            noteIconBackground.setImageResource(noteIconStyle.indicatorBackground)
            noteIconForeground.setImageResource(noteIconStyle.indicatorForeground)
            if (noteIconStyle.colorResource != 0 &&
                noteIconStyle.indicator != NoteIndicator.HIDDEN
            ) {
                val color = ContextCompat.getColor(
                    containerView.context, noteIconStyle.colorResource
                )
                noteIconBackground.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            } else
                noteIcon.visibility = View.GONE
        }

        /**
         * Tints the whole row for highlighted notes and sets up the small highlight icon. The row
         * is made transparent first so a reused row does not keep the last note's tint.
         */
        private fun setNoteHighlightStyle(style: NoteStyleDto) {
            val noteStyle = NoteIconStyle(style)
            val highlightResourceForList = NoteHighlightIcon.getHighlightResourceForList(
                noteStyle
            )
            containerView.setBackgroundColor(Color.TRANSPARENT)
            // CUSTOM highlights take their color from the markup style and are skipped when no
            // color resource is found; HIGHLIGHT uses the style's own color.
            if (noteStyle.highlight == NoteHighlight.CUSTOM) {
                val colorResource =
                    NoteHighlightIcon.getHighlightBackgroundColorResource(noteStyle.markupStyle)
                if (colorResource != 0) {
                    containerView.setBackgroundColor(
                        ContextCompat.getColor(
                            containerView.context, colorResource
                        )
                    )
                    // An alpha of 24 out of 255 leaves the tint at roughly 9 percent opacity.
                    containerView.background.alpha = 24
                }
            } else if (noteStyle.highlight == NoteHighlight.HIGHLIGHT) {
                containerView.setBackgroundColor(
                    ContextCompat.getColor(
                        containerView.context, noteStyle.colorResource
                    )
                )
                containerView.background.alpha = 24
            }

            // Highlight icons
            if (highlightResourceForList != 0) {
                highlightIconForeground.setImageResource(highlightResourceForList)
                // The background starts as an empty drawable and becomes a tinted box only when
                // the style asks for a background color.
                highlightIconBackground.setImageResource(R.drawable.empty_drawable)
                if (NoteHighlightIcon.setBackgroundColor(noteStyle)) {
                    // When the style color does not call for a light foreground, the glyph is
                    // darkened by multiplying it with black so it stays readable on the box.
                    if (!NoteIcon.useLightForegroundColor(noteStyle.color)) highlightIconForeground.setColorFilter(
                        Color.BLACK,
                        PorterDuff.Mode.MULTIPLY
                    )
                    highlightIconBackground.setImageResource(R.drawable.ic_menu_note_background_box)
                    highlightIconBackground.setColorFilter(
                        ContextCompat.getColor(
                            highlightIconBackground.context, noteStyle.colorResource
                        ), PorterDuff.Mode.MULTIPLY
                    )
                } else {
                    highlightIconBackground.clearColorFilter()
                }
            } else
                highlightIcon.visibility = View.GONE
        }

        /**
         * Updates the shared selection from the checkbox state, then reports the new count. The
         * check state must already be set when this is called.
         */
        internal fun noteSelected(noteId: String, clickListener: INoteClickListener) {
            if (noteCheckBox.isChecked)
                selectedNoteIds.add(noteId)
            else
                selectedNoteIds.remove(noteId)
            clickListener.updateSelectionCount(selectedNoteIds.size)
        }
    }

    /**
     * Every coroutine launched through this scope runs on the IO dispatcher and is a child of job,
     * so UI changes must switch to Main.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Empties both the notes and the selection, then redraws everything and reports a count of
     * zero.
     */
    fun clearItems() {
        items.clear()
        selectedNoteIds.clear()
        notifyDataSetChanged()
        clickListener.updateSelectionCount(selectedNoteIds.size)
    }

    fun addItems(noteList: List<Note>) {
        val oldSize = items.size
        items.addAll(noteList)
        // Only the new range is announced. With 5 notes and 3 added, positions 5 to 7 are reported
        // as inserted.
        notifyItemRangeInserted(oldSize, noteList.count())
    }

    /**
     * Replaces a note already in the list. If its last-edit age is unchanged, the row is refreshed
     * in place. Otherwise it is moved to the first position whose note is at least as old, by
     * getNewPosition. If there is no such position, or it is the current one, the row is only
     * refreshed. Notes not in the list are ignored.
     */
    fun updateNote(note: Note) {
        val index = items.indexOf(note.id)
        if (index != -1) {
            val oldNote = items[index]
            if (oldNote.lastEditUnit == note.lastEditUnit && oldNote.lastEditValue == note.lastEditValue) {
                items[index] = note
                notifyItemChanged(index)
            } else {
                val newIndex = getNewPosition(note)
                if (index != newIndex && index != -1 && newIndex != -1) {
                    items.move(note, index, newIndex)
                    notifyItemMoved(index, newIndex)
                } else if (index == newIndex || newIndex == -1) {
                    items[index] = note
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Also drops the note from the selection, so the reported selection count stays correct.
     */
    fun removeNote(noteId: String) {
        val index = items.indexOf(noteId)
        if (index != -1) {
            items.removeAt(index)
            selectedNoteIds.remove(noteId)
            clickListener.updateSelectionCount(selectedNoteIds.size)
            notifyItemRemoved(index)
        }
    }

    fun containsNote(noteId: String): Boolean {
        return items.contains(noteId)
    }

    /**
     * Scans from the top and returns the first index whose note has both a unit value and an edit
     * value at least those of the given note, or -1 when none matches. For example, a note whose
     * unit and value are both below every listed note's gets index 0.
     */
    private fun getNewPosition(note: Note): Int {
        var index = 0
        var found = false
        while (index < items.size) {
            val currentNote = items[index]
            if (currentNote.lastEditUnit.value >= note.lastEditUnit.value && currentNote.lastEditValue >= note.lastEditValue) {
                found = true
                break
            }
            index++
        }
        return if (!found) -1 else index
    }

    /**
     * Starts a fresh selection. A non-blank id starts it with that note checked, and the default
     * empty string starts it empty. The listener is told the new count either way.
     */
    fun setSelection(selection: Boolean, noteId: String = "") {
        selectedNoteIds = mutableListOf()
        selectionOption = selection
        if (noteId.isNotBlank()) {
            selectedNoteIds.add(noteId)
        }
        clickListener.updateSelectionCount(selectedNoteIds.size)
    }

    /**
     * Cancels the shared parent job, so every preview load launched by any holder stops.
     */
    fun cancelJobs() {
        if (!job.isCancelled)
            job.cancel()
    }

    /**
     * Keeps notes in display order, plus a set of their ids, so contains can answer without
     * scanning the list. Every method that adds, replaces or removes a note updates both.
     */
    private class NoteCollection {
        private var notes: MutableList<Note> = ArrayList()
        private val noteIds: MutableSet<String> = LinkedHashSet()

        val size: Int
            get() = notes.size

        /**
         * The set check skips the linear scan for ids that are not present; ids that are present
         * still cost a scan to find their position.
         */
        fun indexOf(noteId: String): Int {
            if (!noteIds.contains(noteId)) {
                return -1
            }
            for ((index, note) in notes.withIndex()) {
                if (note.id == noteId) {
                    return index
                }
            }
            return -1
        }

        operator fun get(index: Int): Note {
            return notes[index]
        }

        /**
         * The id set is touched only when the replacement has a different id, so replacing a note
         * with a newer copy of itself leaves the set as it is.
         */
        operator fun set(index: Int, value: Note) {
            val current = notes[index]
            if (current.id != value.id) {
                noteIds.remove(current.id)
                noteIds.add(value.id)
            }
            notes[index] = value
        }

        fun addAll(notes: List<Note>) {
            this.notes.addAll(notes)
            noteIds.addAll(notes.map { it.id })
        }

        /**
         * The id set is left alone, because moving a note does not change which ids are present.
         * The given note is inserted in place of the removed one, so the move also stores the
         * updated copy.
         */
        fun move(note: Note, index: Int, newIndex: Int) {
            notes.removeAt(index)
            notes.add(newIndex, note)
        }

        fun clear() {
            notes.clear()
            noteIds.clear()
        }

        fun removeAt(index: Int) {
            val oldValue = notes.removeAt(index)
            noteIds.remove(oldValue.id)
        }

        fun contains(noteId: String) = noteIds.contains(noteId)
    }

    companion object
}

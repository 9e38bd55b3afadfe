/*
 * Shows a list of NoteCategory rows in a RecyclerView, each with a tinted icon, a title, an
 * optional note-count subtitle, a divider, a check icon and, in selection mode, a checkbox. The
 * adapter owns the item list and the list of selected notebook ids. ViewHolder.bind reads adapter
 * state (color filters, selectionOption, selectedNotebookIds) at bind time, so setters only show
 * on rows bound afterwards. Row clicks go to IItemClickListener. In selection mode a tap toggles
 * the checkbox and reports the new selection count through updateSelectionCount. Otherwise taps
 * and long presses are forwarded as onItemClick and onItemLongClick.
 */
package com.solvolio.notes.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.NoteCategoryItemBinding
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener

/**
 * This adapter is used in displaying the Notes Categories List
 */
class CategoryAdapter(private val clickListener: IItemClickListener) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    private val items: MutableList<NoteCategory> = mutableListOf()
    /**
     * Zero means no override, and bind then tints the category icon with the category's own
     * imageColor.
     */
    private var colorFilterForCategoryIcon = 0
    /**
     * Zero means no override, and bind then tints itemIcon with the category's imageColor.
     */
    private var colorFilterForItemIcon = 0
    /**
     * When true, rows show the checkbox and row taps toggle selection instead of reporting
     * onItemClick.
     */
    internal var selectionOption = false
    /**
     * setSelection replaces this list with a new instance rather than clearing it, so a reference
     * taken earlier stops tracking later changes.
     */
    var selectedNotebookIds = mutableListOf<String>()
        private set
    /**
     * Drawable resource for itemIcon, applied only when a ViewHolder is created. Zero keeps the
     * layout's own image.
     */
    private var checkMarkIcon = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = NoteCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    /**
     * Resets both the rows and the selection, then reports a count of 0 to the listener.
     */
    fun clearItems() {
        items.clear()
        selectedNotebookIds.clear()
        notifyDataSetChanged()
        clickListener.updateSelectionCount(selectedNotebookIds.size)
    }

    /**
     * No notify call is made here, so already bound rows keep their old tint until they are
     * rebound.
     */
    fun setColorFilterForIcons(color: Int) {
        colorFilterForCategoryIcon = color
        colorFilterForItemIcon = color
    }

    inner class ViewHolder(binding: NoteCategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val containerView = binding.root as ViewGroup
        private val categoryIcon = binding.categoryIcon
        private val categoryTitle = binding.categoryTitle
        private val categorySubtitle = binding.categorySubtitle
        private val paddingView = binding.padding
        private val itemIcon = binding.itemIcon
        internal val notebookCheckBox = binding.notebookItemCheckbox
        private val divider = binding.divider

        /**
         * bind never sets the image, so only holders created after changeIconToCheck set a nonzero
         * icon show the check drawable.
         */
        init {
            if (checkMarkIcon != 0) {
                itemIcon.setImageResource(checkMarkIcon)
                itemIcon.visibility = View.GONE
            }
        }

        fun bind(category: NoteCategory, clickListener: IItemClickListener) {
            categoryIcon.setImageResource(category.imageResource)
            categoryTitle.text = category.categoryTitle

            categoryIcon.setColorFilter(category.imageColor, PorterDuff.Mode.MULTIPLY)

            // A nonzero adapter filter wins over the category color. For example, after
            // changeIconToCheck(0, c, icon), the category icon keeps imageColor while itemIcon
            // uses c.
            when {
                colorFilterForCategoryIcon != 0 -> {
                    categoryIcon.setColorFilter(colorFilterForCategoryIcon)
                }
                else -> {
                    categoryIcon.setColorFilter(category.imageColor)
                }
            }
            when {
                colorFilterForItemIcon != 0 -> {
                    itemIcon.setColorFilter(colorFilterForItemIcon)
                }
                else -> {
                    itemIcon.setColorFilter(category.imageColor)
                }
            }
            // A null count hides the subtitle and shows paddingView in its place.
            // getQuantityString picks the plural form from noteCount, so 1 and 5 can use different
            // wording.
            val noteCount = category.noteCount

            if (noteCount != null) {
                categorySubtitle.visibility = View.VISIBLE
                paddingView.visibility = View.GONE
                categorySubtitle.text =
                    containerView.context.resources.getQuantityString(R.plurals.notebook_notes_count, noteCount, category.noteCount)
            } else {
                categorySubtitle.visibility = View.GONE
                paddingView.visibility = View.VISIBLE
            }
            divider.visibility = if (category.showDividerAfter) View.VISIBLE else View.GONE
            if (category.selected) {
                itemIcon.visibility = View.VISIBLE
            } else {
                itemIcon.visibility = View.GONE
            }

            // The checked state comes from selectedNotebookIds rather than the view, so recycled
            // holders never carry over another row's check.
            if (selectionOption) {
                notebookCheckBox.visibility = View.VISIBLE
                notebookCheckBox.isChecked = selectedNotebookIds.contains(category.id)
            } else {
                notebookCheckBox.visibility = View.GONE
            }
            // Listeners are reattached on every bind so they capture this row's category instead
            // of one from an earlier bind.
            notebookCheckBox.setOnClickListener {
                notebookSelected(category.id,clickListener)
            }
            containerView.setOnClickListener {
                if (selectionOption) {
                    // The checkbox is flipped before notebookSelected because that method reads
                    // isChecked to decide between adding and removing.
                    notebookCheckBox.isChecked = !notebookCheckBox.isChecked
                    notebookSelected(category.id,clickListener)
                } else {
                    clickListener.onItemClick(
                        adapterPosition,
                        category
                    )
                }
            }
            containerView.setOnLongClickListener {
                if (!selectionOption) {
                    clickListener.onItemLongClick(category)
                }
                // Returning true consumes the long press, including in selection mode where
                // nothing else happens.
                true
            }
        }

        /**
         * A checked box adds the id unless it is null or blank, and an unchecked box removes it.
         * The new list size is then reported either way.
         */
        internal fun notebookSelected(notebookId: String?,clickListener: IItemClickListener) {
            if (notebookCheckBox.isChecked) {
                if (!notebookId.isNullOrBlank()) {
                    selectedNotebookIds.add(notebookId)
                }
            } else {
                selectedNotebookIds.remove(notebookId)
            }
            clickListener.updateSelectionCount(selectedNotebookIds.size)
        }
    }

    /**
     * Appends only and notifies just the new range. For example, 3 existing items plus 2 new ones
     * notifies positions 3 and 4.
     */
    fun addItems(notebookList: List<NoteCategory>) {
        val startPoint = items.size
        items.addAll(notebookList)
        notifyItemRangeInserted(startPoint, notebookList.size)
    }

    fun addNotebooks(notebooks: List<NoteCategory>) {
        items.addAll(notebooks)
        // Merged list is re-sorted by title, ignoring case. Each new notebook is then notified at
        // its sorted index, lowest first, e.g. existing ["b"] plus ["A"] inserts at 0.
        val notebooksListSorted = items.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.categoryTitle })
        items.clear()
        items.addAll(notebooksListSorted)
        // indexOf matches by equals, so each new notebook is located in the sorted list before
        // notifying.
        notebooks.map { notebooksListSorted.indexOf(it) }.sorted().forEach {
            notifyItemInserted(it)
        }
    }

    /**
     * Sets both tints and the check drawable, then rebinds every row.
     */
    fun changeIconToCheck(categoryIconColor: Int, checkMarkColor: Int, checkIcon: Int) {
        colorFilterForCategoryIcon = categoryIconColor
        colorFilterForItemIcon = checkMarkColor
        checkMarkIcon = checkIcon
        notifyDataSetChanged()
    }

    /**
     * The NO_POSITION guard skips positions taken from a holder that is no longer bound to an
     * item.
     */
    fun updateCheckMark(position: Int, selected: Boolean) {
        if (position != RecyclerView.NO_POSITION) {
            items[position].selected = selected
            notifyItemChanged(position)
        }
    }

    /**
     * Returns -1 when the category is not in the list.
     */
    fun getPosition(noteCategory: NoteCategory): Int {
        return items.indexOf(noteCategory)
    }

    /**
     * Starts a fresh selection that is either empty or holds the single given id, and a blank id
     * means none.
     */
    fun setSelection(selection: Boolean, notebookId: String = "") {
        selectedNotebookIds = mutableListOf()
        selectionOption = selection
        if (!notebookId.isBlank()) {
            selectedNotebookIds.add(notebookId)
        }
        clickListener.updateSelectionCount(selectedNotebookIds.size)
    }

    /**
     * Returns the title of the first item with a matching id, or an empty string if there is none.
     */
    fun getTitleForNotebook(notebookId: String) : String {
        val selectedNotebook = items.filter { it.id == notebookId }
        if (selectedNotebook.isNotEmpty()) {
            return selectedNotebook[0].categoryTitle
        }
        return ""
    }

    /**
     * The id is dropped from the selection before the item is replaced in place by id, and the
     * reduced count is reported.
     */
    fun updateItem(noteCategory: NoteCategory) {
        val idToBeUpdate = noteCategory.id
        selectedNotebookIds.remove(idToBeUpdate)
        val indexToBeUpdate = items.indexOfFirst { it.id == noteCategory.id }
        items[indexToBeUpdate] = noteCategory
        notifyItemChanged(indexToBeUpdate)
        clickListener.updateSelectionCount(selectedNotebookIds.size)
    }
}

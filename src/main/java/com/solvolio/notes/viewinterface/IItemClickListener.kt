package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteCategory

/**
 * Clicks on a category (notebook) row.
 */
interface IItemClickListener {
    fun onItemClick(adapterPosition: Int, category: NoteCategory)
    fun onItemLongClick(category: NoteCategory)
    fun updateSelectionCount(count: Int)
}

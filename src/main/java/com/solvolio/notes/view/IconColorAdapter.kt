/*
 * Feeds a grid of color swatches from a list of NoteColorResource items, tinting each swatch with
 * its color resource and marking the selected one. Selection lives in each item's own
 * currentlySelected flag. previousSelection remembers the last marked item so the next pick can
 * clear it. A tap hands the item to the click listener, and setBackgroundSelected moves the mark
 * and redraws the grid.
 */
package com.solvolio.notes.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lansavio.notesapi.v1.models.NoteColor
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.viewinterface.IColorClickListener

class IconColorAdapter(
    private val items: List<NoteColorResource>,
    private val clickListener: IColorClickListener,
    private val stretchVertically: Boolean = false
) :
    BaseAdapter() {

    /**
     * Last item marked selected. It stays null until one of the setBackgroundSelected overloads
     * runs, and indexOf then returns -1 for it.
     */
    private var previousSelection: NoteColorResource? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val noteStyleResource = getItem(position)
        val color_style_layout = convertView ?: LayoutInflater.from(parent?.context)
            .inflate(R.layout.note_style_color, parent, false)
        val colorBox = color_style_layout.findViewById<ImageView>(R.id.color_box)
        val colorSelected = color_style_layout.findViewById<ImageView>(R.id.color_selected)
        val color = ContextCompat.getColor(color_style_layout.context, noteStyleResource.colorResource)

        with(colorBox) {
            setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }

        if (stretchVertically) {
            // Needs a non-null parent. A grid 400 px tall gives each swatch 100 px, so four rows
            // fill it.
            val containerHeight = parent?.height!!
            color_style_layout.layoutParams.height = containerHeight / 4
        }

        if (noteStyleResource.currentlySelected)
            colorSelected.visibility = View.VISIBLE
        else
            colorSelected.visibility = View.GONE
        color_style_layout.setOnClickListener { clickListener.onColorClick(noteStyleResource) }
        return color_style_layout
    }

    override fun getItem(position: Int): NoteColorResource = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size

    /**
     * Marks every item whose color matches, without clearing other marks or redrawing. This suits
     * setting the starting state before the list is shown.
     */
    fun setBackgroundSelected(noteColor: NoteColor) {
        items.forEach {
            if (it.noteColor == noteColor) {
                it.currentlySelected = true
                previousSelection = it
            }
        }
    }

    fun setBackgroundSelected(newSelection: NoteColorResource) {
        val previousIndex = items.indexOf(previousSelection)
        if (previousIndex != -1) {
            items[previousIndex].currentlySelected = false
        }
        // newSelection must be in items, because indexOf returns -1 for an absent element and the
        // index lookup then fails.
        items[items.indexOf(newSelection)].currentlySelected = true
        previousSelection = newSelection
        notifyDataSetChanged()
    }
}

/*
 * Feeds a grid of note indicator icons. Each icon is drawn as a tinted background shape with a
 * light or dark foreground glyph, plus a mark when selected. Selection is kept in each
 * NoteIconResource's currentlySelected flag, with previousSelection remembering the last marked
 * item. setNoteIcon sets the starting mark, setBackgroundSelected moves it, and changeIconColor
 * retints every item. The last two call notifyDataSetChanged, so visible cells rebind through
 * getView.
 */
package com.solvolio.notes.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteIconResource
import com.solvolio.notes.viewinterface.IIconClickListener

class IconShapeAdapter(
    private val items: List<NoteIconResource>,
    private val clickListener: IIconClickListener
) :
    BaseAdapter() {

    private var previousSelection: NoteIconResource? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val noteIcon = getItem(position)
        val note_indicator_icon_layout = convertView ?: LayoutInflater.from(parent?.context)
            .inflate(R.layout.note_indicator_icon, parent, false)
        val backgroundIconImageView: ImageView =
            note_indicator_icon_layout.findViewById(R.id.note_icon_background)
        backgroundIconImageView.setImageResource(noteIcon.backgroundResource)
        // The HIDDEN indicator ignores the item's color and takes the shared no-indicator color.
        // It therefore stays neutral whatever color changeIconColor applies.
        if (noteIcon.noteIndicator != NoteIndicator.HIDDEN) {
            val backgroundColor = ContextCompat.getColor(note_indicator_icon_layout.context, noteIcon.color)
            backgroundIconImageView.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY)
        } else {
            val noIndicatorColor =
                ContextCompat.getColor(note_indicator_icon_layout.context, R.color.notes_no_indicator_color)
            backgroundIconImageView.setColorFilter(noIndicatorColor, PorterDuff.Mode.MULTIPLY)
        }

        val foregroundIconImageView: ImageView =
            note_indicator_icon_layout.findViewById(R.id.note_icon_foreground)
        // Chooses between the item's two foreground drawables using the flag that changeIconColor
        // writes into every item.
        if (noteIcon.useLightForeground) {
            foregroundIconImageView.setImageResource(noteIcon.foregroundResourceLight)
        } else {
            foregroundIconImageView.setImageResource(noteIcon.foregroundResourceDark)
        }

        val iconSelected = note_indicator_icon_layout.findViewById<ImageView>(R.id.icon_selected)
        if (noteIcon.currentlySelected)
            iconSelected.visibility = View.VISIBLE
        else
            iconSelected.visibility = View.GONE

        note_indicator_icon_layout.setOnClickListener { clickListener.onIconClicked(noteIcon) }
        return note_indicator_icon_layout
    }

    override fun getItem(position: Int): NoteIconResource = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size

    /**
     * Marks each item with this indicator but neither clears other marks nor redraws. It fits
     * setting the starting state before the grid is shown.
     */
    fun setNoteIcon(noteIndicator: NoteIndicator) {
        items.forEach {
            if (it.noteIndicator == noteIndicator) {
                it.currentlySelected = true
                previousSelection = it
            }
        }
    }

    fun setBackgroundSelected(newSelection: NoteIconResource) {
        val previousIndex = items.indexOf(previousSelection)
        if (previousIndex != -1) {
            items[previousIndex].currentlySelected = false
        }
        // newSelection must be in items, since indexOf yields -1 for an absent one. Matching
        // follows NoteIconResource's equals.
        items[items.indexOf(newSelection)].currentlySelected = true
        previousSelection = newSelection
        notifyDataSetChanged()
    }

    /**
     * Writes the same tint and foreground flag into all items, then redraws once. HIDDEN items
     * still show the no-indicator color.
     */
    fun changeIconColor(color: Int, useLightForeground: Boolean) {
        items.forEach {
            it.color = color
            it.useLightForeground = useLightForeground
        }
        notifyDataSetChanged()
    }
}

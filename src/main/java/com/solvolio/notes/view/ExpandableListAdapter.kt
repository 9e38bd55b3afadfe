/*
 * Backs an ExpandableListView of highlight palettes. Groups are palette titles and children are
 * VisualMarkupNamedStyle entries, with a checkmark on the child whose stylePath equals
 * currentStyle. The two setPalettes overloads fill separate structures. The title list gives group
 * order for getGroup, while the map gives child lists and both counts. The context constructor and
 * setNoteIconStyle must be called before any view is requested, since inflater and noteIconStyle
 * are lateinit.
 */
package com.solvolio.notes.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIconStyle

class ExpandableListAdapter : BaseExpandableListAdapter {
    private lateinit var inflater: LayoutInflater
    /**
     * Ordered palette titles, and group positions index into this list.
     */
    private val palette: MutableList<String> = ArrayList()
    /**
     * LinkedHashMap keeps insertion order, and getGroupCount is taken from this map's size.
     */
    private val palettes: MutableMap<String, List<VisualMarkupNamedStyle?>> = LinkedHashMap()
    private var currentStyle = ""
    private lateinit var noteIconStyle: NoteIconStyle

    /**
     * Leaves inflater uninitialized, so views can only be built after the Context constructor is
     * used.
     */
    constructor()

    constructor(context: Context) : this() {
        inflater = LayoutInflater.from(context)
    }

    override fun getGroup(groupPosition: Int): String {
        return palette[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): VisualMarkupNamedStyle? {
        val paletteTitle = getGroup(groupPosition)
        val highlightStyles = palettes[paletteTitle]
        return highlightStyles?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Child ids are plain positions, so they are unique only within one group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled view when the list supplies one, and inflates otherwise.
        var v = convertView as HighlightStyleParentItemView?
        if (v == null) {
            v = inflater.inflate(R.layout.highlight_style_parent, parent, false) as HighlightStyleParentItemView
        }
        val paletteTitle = getGroup(groupPosition)
        v.presenter.loadPaletteTitle(paletteTitle)
        return v
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view = convertView as HighlightStyleChildItemView?
        if (view == null) {
            view = inflater.inflate(R.layout.highlight_style_child, parent, false) as HighlightStyleChildItemView
        }
        val paletteTitle = getGroup(groupPosition)
        // The bound style comes from NoteHighlightIcon for the palette title, while the palettes
        // map only decides how many children are asked for.
        val highlightStyles = NoteHighlightIcon.getMarkupStyle(paletteTitle, view.context)
        val highlightStyle = highlightStyles[childPosition]
        // Depends on setNoteIconStyle having been called first.
        view.presenter.load(highlightStyle, noteIconStyle.colorResource)
        val checkmark = view.findViewById<ImageView>(R.id.style_checkmark)
        if (highlightStyle!!.stylePath == currentStyle) {
            checkmark.visibility = View.VISIBLE

        } else {
            checkmark.visibility = View.GONE
        }
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * A title that is missing from the map yields zero children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return palettes[palette[groupPosition]]?.size ?: 0
    }

    override fun getGroupCount(): Int {
        return palettes.size
    }

    fun setPalettes(newPalettes: List<String>) {
        this.palette.clear()
        this.palette.addAll(newPalettes)
        notifyDataSetChanged()
    }

    fun setPalettes(paletteMap: Map<String, List<VisualMarkupNamedStyle>>) {
        this.palettes.clear()
        this.palettes.putAll(paletteMap)
        notifyDataSetChanged()
    }

    /**
     * Changes which child shows the checkmark and redraws all rows.
     */
    fun setCheckMark(visualMarkupStyle: VisualMarkupNamedStyle) {
        currentStyle = visualMarkupStyle.stylePath
        notifyDataSetChanged()
    }

    /**
     * Resolves the style from the icon style. When none is found, the stored path is set to an
     * empty string.
     */
    fun setCheckMark(noteIconStyle: NoteIconStyle, context: Context) {
        val highlightStyle = NoteHighlightIcon.getHighlightStyle(context, noteIconStyle)
        val stylePath = highlightStyle?.stylePath ?: ""
        currentStyle = stylePath
        notifyDataSetChanged()
    }

    fun setNoteIconStyle(noteIconStyle: NoteIconStyle) {
        this.noteIconStyle = noteIconStyle
    }
}

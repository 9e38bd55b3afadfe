/*
 * Shows a grid of note colors for choosing a text color and relays each pick and each
 * back-navigation tap to a parent assigned from outside. After inflation it binds the layout,
 * fills the grid through an adapter that reports taps back to this view, and marks dark gray as
 * selected. The parent has to be assigned before the user can tap anything, and the other public
 * methods need inflation to have finished.
 */
package com.solvolio.notes.view.edittabs

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lansavio.notesapi.v1.models.NoteColor
import com.solvolio.commonlogos.databinding.NoteEditColorSelectionBinding
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.view.IconColorAdapter
import com.solvolio.notes.viewinterface.IColorClickListener

class ColorSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IColorClickListener {
    /**
     * Both the toolbar navigation handler and onColorClick read this, so an unassigned lateinit
     * throws on the first tap.
     */
    lateinit var textColorSelectionParent: ITextColorSelectionParent
    private lateinit var textColorGridView: GridView
    private lateinit var colorsInOrder: List<NoteColorResource>
    private lateinit var colorAdapter: IconColorAdapter
    private lateinit var toolbar: Toolbar

    override fun onFinishInflate() {
        super.onFinishInflate()
        with(NoteEditColorSelectionBinding.bind(this)) {
            textColorGridView = textColorGrid
            // This runs before the toolbar is assigned because it only needs the grid. Dark gray
            // stays selected until updateCurrentColor marks another color.
            setUpColorGrid(NoteColor.DARKGRAY)
            toolbar = textColorToolbar
            toolbar.setNavigationOnClickListener {
                textColorSelectionParent.goBack()
            }
        }
    }

    fun setTitle(@StringRes title: Int) {
        toolbar.setTitle(title)
    }

    /**
     * This works only after onFinishInflate has created colorAdapter.
     */
    fun updateCurrentColor(noteColorResource: NoteColorResource) {
        colorAdapter.setBackgroundSelected(noteColorResource)
    }

    override fun onColorClick(noteColorResource: NoteColorResource) {
        textColorSelectionParent.onColorClick(noteColorResource)
    }

    private fun setUpColorGrid(selectedColor: NoteColor) {
        colorsInOrder = NoteIcon.getColorResourcesInShadeOrder()
        // Passing this makes the adapter report taps to onColorClick, which forwards them to the
        // parent.
        colorAdapter = IconColorAdapter(colorsInOrder, this, true)
        colorAdapter.setBackgroundSelected(selectedColor)
        textColorGridView.adapter = colorAdapter
    }

    fun getNoteColorResourceForColor(color: Int): NoteColorResource? {
        // Each resource is resolved to its color int in turn and the first match is returned, so
        // list order decides between equal colors. The result is null when nothing matches.
        return colorsInOrder.firstOrNull { color == getColorForNoteColorResource(it) }
    }

    fun getColorForNoteColorResource(noteColorResource: NoteColorResource): Int {
        return ContextCompat.getColor(context, noteColorResource.colorResource)
    }

    interface ITextColorSelectionParent {
        fun goBack()
        fun onColorClick(noteColorResource: NoteColorResource)
    }

}

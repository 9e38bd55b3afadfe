/*
 * Lets the user choose a highlight markup style, either for an existing note or for a new
 * highlight over a text range, from palette groups shown in an expandable list. onCreateView reads
 * the arguments, builds the toolbar and list, and asks the presenter to load the note. The
 * IHighlightStyle callback setUpStyle then records the starting style, checks it, expands its
 * palette group and scrolls to it. Tapping a child only records a pending choice. The toolbar's
 * done item runs goBackWithNewHighlight, which creates a highlight, reports a changed style, or
 * just closes, and it reads the lateinit style fields that setUpStyle fills in.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.appcompat.widget.Toolbar
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.documents.contracts.highlighting.HighlightingManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.IHighlightStyle
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.HighlightStylePresenter
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.WorkspaceAnimationFragment

class HighlightStyleFragment : WorkspaceAnimationFragment(), IHighlightStyle {
    private val TAG = "HighlightStyleFragment"

    /**
     * The last tapped list style. While it stays null, the done handler keeps the style values set
     * by setUpStyle.
     */
    private var newVisualMarkupStyle: VisualMarkupNamedStyle? = null
    private var noteIconStyle: NoteIconStyle? = null

    private lateinit var expandableListAdapter: ExpandableListAdapter

    private lateinit var toolbar: Toolbar
    private lateinit var expandableListView: ExpandableListView

    private lateinit var presenter: HighlightStylePresenter
    private lateinit var noteId: String
    /**
     * The initial and new style pairs are compared on done to decide whether a change is reported
     * at all.
     */
    private lateinit var initialStyle: String
    private lateinit var newStyle: String
    private lateinit var initialHighlightStyle: NoteHighlight
    private lateinit var newHighlightStyle: NoteHighlight
    private var resourceId: String = ""
    private var resourceVersion: String = ""
    /**
     * -1 is the marker for "no text range passed". The range factory always stores a value, so it
     * stays -1 only when a caller passes -1.
     */
    private var textRangeLength: Int = -1
    private var textRangeOffset: Int = -1
    private lateinit var fragmentTitle: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        CrashUtility.logMessage(Log.DEBUG, TAG, "highlightstylefragment_oncreateview")
        val view = inflater.inflate(R.layout.note_highlight_style, container, false)
        presenter = HighlightStylePresenter(this)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            goToPreviousScreen()
        }

        // A missing NoteId falls back to an empty string and a missing title to the toolbar string
        // resource. The !! expects any key that is present to hold a non-null string.
        noteId = if (requireArguments().containsKey("NoteId")) requireArguments().getString("NoteId")!! else ""
        fragmentTitle = if (requireArguments().containsKey("FragmentTitle")) requireArguments().getString("FragmentTitle")!! else getString(R.string.notes_highlight_toolbar_title)
        if (requireArguments().containsKey("ResourceId")) resourceId = requireArguments().getString("ResourceId")!!
        if (requireArguments().containsKey("ResourceVersion")) resourceVersion = requireArguments().getString("ResourceVersion")!!
        if (requireArguments().containsKey("TextRangeLength")) textRangeLength = requireArguments().getInt("TextRangeLength")
        if (requireArguments().containsKey("TextRangeOffset")) textRangeOffset = requireArguments().getInt("TextRangeOffset")

        setUpToolbar(fragmentTitle)

        expandableListAdapter = ExpandableListAdapter(requireContext())
        expandableListAdapter.setPalettes(NoteHighlightIcon.getPalettes(requireContext()))
        expandableListAdapter.setPalettes(NoteHighlightIcon.getPaletteMap(requireContext()))

        expandableListView = view.findViewById(R.id.highlight_list_expand)
        expandableListView.setAdapter(expandableListAdapter)
        // Returning true marks every child click as handled. The path is copied only for a
        // non-null child, but the pending style is overwritten even with null.
        expandableListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val checkedChild = expandableListAdapter.getChild(groupPosition, childPosition)
            if (checkedChild != null) {
                expandableListAdapter.setCheckMark(checkedChild)
                newStyle = checkedChild.stylePath
            }
            newVisualMarkupStyle = checkedChild
            true
        }

        // Routes the hardware back button to the same close path as the toolbar navigation icon.
        // It is bound to the view lifecycle, so it stops when the view is destroyed.
        BackButtonLifecycleObserver(activity) { goToPreviousScreen() }.also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }

        // The second argument is true only when range arguments were given.
        presenter.loadNote(noteId, textRangeLength != -1)

        return view;
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled once the fragment is destroyed.
        presenter.cancelJobs()
    }

    /**
     * Both the initial and the new values start out equal, so pressing done without picking
     * anything falls through to a plain close.
     */
    override fun setUpStyle(noteIconStyle: NoteIconStyle) {
        this.noteIconStyle = noteIconStyle
        expandableListAdapter.setCheckMark(noteIconStyle, requireContext())
        expandableListAdapter.setNoteIconStyle(noteIconStyle)
        initialStyle = this.noteIconStyle!!.markupStyle
        newStyle = this.noteIconStyle!!.markupStyle
        initialHighlightStyle = this.noteIconStyle!!.highlight
        newHighlightStyle = this.noteIconStyle!!.highlight

        val palettePosition = getPalettePosition(this.noteIconStyle!!)
        // Position 0 means the style is either in the first group or not found, and neither case
        // expands a group. Expanding first matters because getScrollPosition counts only the
        // children of expanded groups.
        if (palettePosition != 0) expandItem(palettePosition)

        // Example: with group 0 collapsed and the style as the third child of expanded group 1,
        // the count is 1 + 1 + 3 = 5, so the list scrolls to row 3.
        var scrollPosition = getScrollPosition(this.noteIconStyle!!.markupStyle)
        // scroll only when the selected style lies below the first three rows
        if (scrollPosition > 3) {
            // keep two rows above the selected style visible
            scrollPosition -= 2
            smoothScrollToPositionFromTop(scrollPosition)
        }
    }

    override fun expandItem(index: Int) {
        expandableListView.expandGroup(index)
    }

    override fun dismissModal() {
        goToPreviousScreen()
    }

    /**
     * An INotesParentFragment parent closes its modal; otherwise the screen navigator goes back,
     * if one is available for the context.
     */
    private fun goToPreviousScreen() {
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).closeModal()
        } else {
            ScreenNavigator.get(context)?.goBack()
        }
    }

    private fun setUpToolbar(fragmentTitle: String) {
        toolbar.title = fragmentTitle
        // The menu is cleared before inflating so a repeated setup does not duplicate the done
        // item.
        toolbar.menu.clear()
        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.set_note_icon_toolbar, toolbar.menu)

        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.note_style_done) {
                goBackWithNewHighlight()
            }
            // Every menu item counts as handled, including items other than done.
            true
        }
    }

    private fun goBackWithNewHighlight() {
        CrashUtility.logMessage(Log.DEBUG, TAG, "highlightstylefragment_gobackwithnewhighlight_start")
        // An internal highlight style maps to HIGHLIGHT and an internal no-highlight style to
        // NONE, each with an empty path. Any other style becomes CUSTOM and keeps the path set by
        // the click.
        newVisualMarkupStyle?.let {
            if (VisualMarkupInternalStyle.isInternalHighlightStyle(it)) {
                newHighlightStyle = NoteHighlight.HIGHLIGHT
                newStyle = ""
            } else if (VisualMarkupInternalStyle.isInternalNoHighlightStyle(newVisualMarkupStyle)) {
                newHighlightStyle = NoteHighlight.NONE
                newStyle = ""
            } else {
                newHighlightStyle = NoteHighlight.CUSTOM
            }
        }

        // In range mode a highlight is created even when the style is unchanged, and this branch
        // does not close the screen itself.
        if (textRangeLength != -1) {
            HighlightingManager.getInstance().setActiveMarkupStylePath(newStyle)
            presenter.createHighlight(resourceId, resourceVersion, textRangeLength,
                    textRangeOffset, newStyle, newHighlightStyle)
        } else if (initialStyle != newStyle || initialHighlightStyle != newHighlightStyle) {
            HighlightingManager.getInstance().setActiveMarkupStylePath(newStyle)
            // When a notes parent is present, it receives the new style instead of the presenter,
            // and the screen is not closed here.
            if (parentFragment is INotesParentFragment) {
                (parentFragment as? INotesParentFragment)?.newNoteHighlightStyle(
                    newStyle, newHighlightStyle
                )
            } else {
                presenter.updateNoteHighlightStyle(noteId, newStyle, newHighlightStyle)
                goToPreviousScreen()
            }
        } else {
            goToPreviousScreen()
        }
        CrashUtility.logMessage(Log.DEBUG, TAG, "highlightstylefragment_gobackwithnewhighlight_end")

    }

    /**
     * Returns the style's 1-based row among group headers and expanded children. It returns 0 when
     * the style belongs to group 0 or is not shown in any expanded group.
     */
    private fun getScrollPosition(style: String): Int {
        // styles of the first group need no scrolling
        for (styleData in NoteHighlightIcon.getMarkupStyle(expandableListAdapter.getGroup(0), requireContext())) {
            if (styleData.stylePath == style) return 0
        }

        // count group headers and children of expanded groups up to the matching style
        var count = 0
        for (i in 0 until expandableListAdapter.groupCount) {
            count++
            if (expandableListView.isGroupExpanded(i)) {
                for (styleData in NoteHighlightIcon.getMarkupStyle(expandableListAdapter.getGroup(i), requireContext())) {
                    count++
                    if (styleData.stylePath == style) return count
                }
            }
        }
        return 0
    }

    // index of the palette group holding the note's highlight style, or 0 if none
    private fun getPalettePosition(noteIconStyle: NoteIconStyle): Int {
        val iconStyle = NoteHighlightIcon.getHighlightStyle(requireContext(), noteIconStyle)
        var count = 1
        for (i in 1 until expandableListAdapter.groupCount) {
            for (styleData in NoteHighlightIcon.getMarkupStyle(expandableListAdapter.getGroup(i), requireContext())) {
                if (styleData.getPlainTitle(context) == iconStyle?.getPlainTitle(context))
                    return count
            }
            count++
        }
        return 0
    }

    /**
     * Both calls are queued on a Handler for the current thread's looper, so they run only after
     * setUpStyle returns. The jump via setSelection is queued after the smooth scroll.
     */
    private fun smoothScrollToPositionFromTop(position: Int) {
        Handler().post {
            expandableListView.smoothScrollToPositionFromTop(position, 0, 0)
        }
        Handler().post {
            expandableListView.setSelection(position)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(noteId: String?, fragmentTitle: String): HighlightStyleFragment {

            return HighlightStyleFragment().apply {
                arguments = Bundle().apply {
                    if (noteId != null) {
                        if (noteId.isNotEmpty()) putString("NoteId", noteId)
                    }
                    putString("FragmentTitle", fragmentTitle)
                }

            }
        }

        @JvmStatic
        fun newInstance(resourceId: String?, version: String?, length: Int, offset: Int): HighlightStyleFragment {

            return HighlightStyleFragment().apply {
                arguments = Bundle().apply {
                    if (resourceId != null) {
                        if (resourceId.isNotEmpty()) putString("ResourceId", resourceId)
                    }
                    if (version != null) {
                        if (version.isNotEmpty()) putString("ResourceVersion", version)
                    }
                    putInt("TextRangeLength", length)
                    putInt("TextRangeOffset", offset)
                }
            }
        }
    }
}

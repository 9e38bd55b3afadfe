/*
 * Shows a dialog that lists notebooks so one can be picked as the highlight notebook. The
 * presenter loads the notebooks a page at a time and hands each page to loadNotebooks, which
 * appends it and keeps the key for the next page. Scrolling down near the end asks for that next
 * page, and the loading flag stops repeat requests. Tapping a notebook that has an id makes it the
 * default and closes the dialog.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.view.Constants.CHECKMARK_COLOR
import com.solvolio.notes.view.Constants.ICON_COLOR
import com.solvolio.notes.viewinterface.IItemClickListener
import com.solvolio.notes.viewinterface.ISelectHighlightNotebookView
import com.solvolio.notes.viewpresenter.SelectHighlightNotebookPresenter

class SelectHighlightNotebookFragment : AppCompatDialogFragment(), ISelectHighlightNotebookView {
    /**
     * This is null before the first page arrives and after the last one, and the scroll listener
     * only pages while it is non-null.
     */
    private var nextNotebookKey: String? = null
    /**
     * The flag is set before each scroll-triggered request and cleared in loadNotebooks, so at
     * most one scroll request is pending at a time.
     */
    private var loading = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CategoryAdapter
    private val presenter = SelectHighlightNotebookPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.select_highlight_notebook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.notebook_list)
        adapter = CategoryAdapter(object: IItemClickListener {
            override fun onItemLongClick(category: NoteCategory) {}
            override fun updateSelectionCount(count: Int) {}
            override fun onItemClick(adapterPosition: Int, category: NoteCategory) {
                // A category without an id is ignored, and the dialog stays open.
                category.id?.let { id ->
                    presenter.setDefaultNotebook(id)
                    dismiss()
                }
            }
        })
        adapter.setColorFilterForIcons(ICON_COLOR)
        adapter.changeIconToCheck(ICON_COLOR, CHECKMARK_COLOR, R.drawable.ic_menu_checkmark)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The dy > 0 check means only downward scrolling fetches more.
                if (dy > 0 && nextNotebookKey != null && !loading && recyclerView.isNearingEnd()) {
                    loading = true
                    presenter.load(nextNotebookKey, ICON_COLOR, "")
                }
            }
        })
        dialog?.setTitle(R.string.highlight_notebook)
        // The first load passes the null key to request the first page, and the loading flag does
        // not guard it.
        presenter.load(nextNotebookKey, ICON_COLOR, "")
    }

    /**
     * The presenter passes each page here, and a null nextNotebookKey marks the last page.
     */
    override fun loadNotebooks(notebooks: List<NoteCategory>, nextNotebookKey: String?) {
        this.nextNotebookKey = nextNotebookKey
        adapter.addItems(notebooks)
        loading = false
    }

    companion object {
        @JvmStatic
        fun newInstance() = SelectHighlightNotebookFragment()
    }
}

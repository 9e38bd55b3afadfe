/*
 * Shows a dialog that lists documents of the requested kinds and returns the chosen document id to
 * the parent fragment. onCreate reads the arguments, resolves each kind name through the document
 * manager and fills the document list. onCreateView then builds a two-section adapter, and its
 * inner adapters read the fragment's lists and current selection directly. Clicking a document
 * records it and closes the dialog, while clicking a kind opens a child dialog for a new title,
 * which ends in createNewDocument. Clicking a document, pressing back or creating a document all
 * end in closeDialog, which needs the parent fragment to be an IEditClippingView.
 */
package com.solvolio.commonlogos.documents

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.clippings.IEditClippingView
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.view.SectionedListAdapter

import java.util.Objects

/**
 * Dialog which asks the user to select a document in which to save the clipping.
 * This fragment can receive these parameters:
 *  * A list of document kinds.
 *  * An initial document selected, which will be checked in the list.
 */
class DocumentSelectorFragment : DialogFragment(), IBackButtonListener {
    /**
     * Holds the kinds named in the arguments, in argument order, and also backs the new-document
     * section with one row per kind.
     */
    private val documentKindFilter: MutableList<DocumentKind> =
        ArrayList()
    /**
     * Holds the documents of every filtered kind, appended kind by kind in loadDocumentInfos.
     */
    private val documentInfoList: MutableList<IDocumentInfo> =
        ArrayList()
    private lateinit var documentsListView: ListView
    /**
     * Set only when the fragment has arguments, and a read before it is set throws.
     */
    private lateinit var initialSelectedDocumentId: String
    private val documentManager: DocumentManagerBase
    /**
     * Set in loadDocumentInfos and replaced by a click or by createNewDocument; DocumentsAdapter
     * reads it to place the checkmark.
     */
    private lateinit var selectedDocumentInfo: IDocumentInfo

    init {
        // Resolved once at construction, and requireNonNull throws with this message if the lookup
        // returns null.
        documentManager = Objects.requireNonNull(
            CommonLogosServices.getDocumentManager(),
            "Document Manager service not available"
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside cancels the dialog without going through closeDialog, so the parent
        // receives no id that way.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The id argument must be present whenever arguments exist, because `!!` throws
            // otherwise; it has to be set before loadDocumentInfos looks it up.
            initialSelectedDocumentId = requireArguments().getString(ID_ARGUMENT)!!
            val names = requireArguments().getStringArrayList(DOCUMENT_KIND_ARGUMENT)
            if (names != null) {
                for (name in names) {
                    // Each name must resolve to a known kind, or `!!` throws.
                    val documentKind = documentManager.getDocumentKind(name)!!
                    documentKindFilter.add(documentKind)
                }
            }
            // Runs only after the filter is filled, because documents are queried per kind.
            loadDocumentInfos()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = inflater.inflate(R.layout.document_selector, container, false)
        documentsListView = content.findViewById<View>(R.id.document_selector_list_view) as ListView
        documentsListView.adapter = createSectionedListAdapter()
        documentsListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, clickedView: View, position: Int, id: Long) {
                // The position covers both sections, so the item type decides the action; any
                // other item, including null, is ignored.
                val selectedItem = parent.getItemAtPosition(position)
                if (selectedItem != null) {
                    if (selectedItem is IDocumentInfo) {
                        selectedDocumentInfo = selectedItem
                        closeDialog()
                    } else if (selectedItem is DocumentKind) {
                        openCreateNewDocumentFragment()
                    }
                }
            }
        }
        return content
    }

    private fun openCreateNewDocumentFragment() {
        val arguments = Bundle()
        // The title suggestion comes from the kind of the currently selected document.
        val kind = selectedDocumentInfo.documentKind
        arguments.putString("NewTitle", kind.titleForNewDocument)
        val createNewDocumentFragment = CreateNewDocumentFragment()
        createNewDocumentFragment.arguments = arguments
        replaceDialog()
        // The new-title dialog is shown on childFragmentManager, so it lives as a child of this
        // fragment; createNewDocument is the public step that completes this path.
        createNewDocumentFragment.show(childFragmentManager, "CreateNewDocumentFragment")
    }

    private fun replaceDialog() {
        // Returns early once the fragment is detached, because parentFragmentManager throws when
        // there is no manager.
        if (!isAdded) {
            return
        }
        val fm = parentFragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag(TAG)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(TAG)
    }

    private fun closeDialog() {
        // The cast throws if there is no parent fragment or if the parent does not implement
        // IEditClippingView.
        val editClippingView = parentFragment as IEditClippingView
        editClippingView.setTargetDocumentId(selectedDocumentInfo.documentId)
        dismiss()
    }

    override fun onBackPressed(): Boolean {
        // Back reports the current selection, so if nothing was clicked the initial document id
        // goes back unchanged.
        closeDialog()
        return true // Consume the event.
    }

    override fun onBackLongPressed(): Boolean {
        closeDialog()
        return true // Consume the event.
    }

    private fun loadDocumentInfos() {
        for (kind in documentKindFilter) {
            val infos = documentManager.getDocumentInfos(kind)
            if (infos != null) {
                documentInfoList.addAll(infos)
            }
        }
        // The selection starts as the document whose id was passed in, and `!!` throws if the
        // manager does not know that id.
        selectedDocumentInfo = documentManager.getDocumentInfo(initialSelectedDocumentId)!!
    }

    //region Sectioned list adapter
    private fun createSectionedListAdapter(): SectionedListAdapter {
        // Section 0 lists one row per kind for creating a document, and section 1 lists the
        // existing documents.
        val adapter = SectionedListAdapter(activity, R.layout.document_selector_sectioned_list_header)
        adapter.addSection(
            0,
            getString(R.string.document_selection_new_document_header),
            NewDocumentAdapter(this)
        )
        adapter.addSection(
            1,
            getString(R.string.document_selection_title),
            DocumentsAdapter(this)
        )
        return adapter
    }

    /**
     * Serves only as the cached row holder stored in each view's tag; the parent list, not the
     * row, is passed to the base constructor.
     */
    private class ViewHolder(containerView: ViewGroup) : RecyclerView.ViewHolder(containerView) {
        lateinit var title: TextView
        lateinit var subtitle: TextView
        lateinit var checkmark: ImageView
    }

    private class DocumentsAdapter(private val fragment: DocumentSelectorFragment) : BaseAdapter() {
        override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
            var result = view
            var holder: ViewHolder?
            if (result == null) {
                result = LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.document_selector_item, null)
                holder = ViewHolder(parent)
                holder.title = result.findViewById<View>(R.id.document_item_title) as TextView
                holder.subtitle = result.findViewById<View>(R.id.document_item_subtitle) as TextView
                holder.checkmark = result.findViewById<View>(R.id.document_item_checkmark) as ImageView
                result.tag = holder
            } else {
                holder = result.tag as ViewHolder
            }
            val item = fragment.documentInfoList[i]
            holder.title.text = item.title
            // Matches by id; for example, with documents a, b, c and b selected, only the second
            // row shows the tinted checkmark, and the other rows collapse it with GONE.
            if (item.documentId == fragment.selectedDocumentInfo.documentId) {
                holder.checkmark.visibility = View.VISIBLE
                holder.checkmark.setColorFilter(
                    ContextCompat.getColor(holder.checkmark.context, R.color.notes_checkmark_color)
                )
            } else {
                holder.checkmark.visibility = View.GONE
            }
            return result!!
        }

        override fun getItem(i: Int): Any {
            return fragment.documentInfoList[i]
        }

        override fun getItemId(i: Int): Long {
            // Every row reports id 0, so the click handler identifies items through getItem rather
            // than by id.
            return 0
        }

        override fun getCount(): Int {
            return fragment.documentInfoList.size
        }
    }

    class NewDocumentAdapter(private val fragment: DocumentSelectorFragment) : BaseAdapter() {
        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            var result = view
            var holder: ViewHolder?
            if (result == null) {
                result = LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.document_selector_item, null)
                holder = ViewHolder(parent)
                holder.title = result.findViewById<View>(R.id.document_item_title) as TextView
                holder.subtitle = result.findViewById<View>(R.id.document_item_subtitle) as TextView
                holder.checkmark = result.findViewById<View>(R.id.document_item_checkmark) as ImageView
                result.tag = holder
            } else {
                holder = result.tag as ViewHolder
            }
            // Every row gets the same italic label whatever its kind, so two kinds give two
            // identical rows.
            val title = getString(R.string.document_new_clippings_document)
            holder.title.text = title
            holder.title.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
            return result!!
        }

        override fun getItem(position: Int): Any {
            return fragment.documentKindFilter[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return fragment.documentKindFilter.size
        }
    }

    //endregion
    fun createNewDocument(title: String) {
        // Looks up or creates the document by title in the kind of the current selection.
        val newDocumentInfo =
            documentManager.findOrCreateDocumentInfo(title, null, selectedDocumentInfo.documentKind)
        // Must run before saving, so that the saved document already carries the unique title.
        generateUniqueTitle(newDocumentInfo, title)
        newDocumentInfo.document.saveDocument()
        // The new document becomes the selection, so closeDialog reports its id.
        selectedDocumentInfo = newDocumentInfo
        closeDialog()
    }

    private fun generateUniqueTitle(newDocumentInfo: IDocumentInfo, newTitle: String) {
        // Computes a title that is unique within the kind, passing the document's own id, which
        // the manager may use to leave this document out of the clash check.
        val uniqueTitle = documentManager.generateUniqueDocumentTitle(
            newDocumentInfo.title,
            newDocumentInfo.documentId,
            newDocumentInfo.documentKind
        )
        // The document is renamed only when the unique title differs from the requested one, for
        // example when a document with that title already exists and the manager returns a
        // different title.
        if (uniqueTitle != newTitle) {
            newDocumentInfo.document.title = uniqueTitle
        }
    }

    companion object {
        /**
         * Tag that replaceDialog uses to find this dialog in the parent fragment manager.
         */
        private const val TAG = "DocumentSelectorFragment"
        /**
         * Bundle keys that onCreate reads for the initial document id and the list of kind names.
         */
        private const val ID_ARGUMENT = "Id"
        private const val DOCUMENT_KIND_ARGUMENT = "DocumentKind"
    }
}

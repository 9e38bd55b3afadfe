/*
 * Reads its mode from the fragment arguments in onCreate, builds the list in onCreateView, and
 * asks DocumentLoader for documents on every onResume. The loader answers through
 * loadDocuments(documents, groups), which sorts the documents and refreshes the adapter. Taps,
 * long presses and the new-document item all act on that sorted list, and each successful create
 * or delete ends by loading again. Background work runs in a coroutine scope on the main
 * dispatcher; its job is cancelled in onDestroy, together with the loader's jobs.
 */
package com.solvolio.commonlogos

import com.solvolio.architecture.BackButtonLifecycleObserver
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.lansavio.passagelistsapi.client.PassageListsApiClient
import com.lansavio.passagelistsapi.client.PassageListsApiException
import com.lansavio.passagelistsapi.models.DeletePassageListRequestDto
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.commonlogos.documents.DocumentLoader
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.documents.IDocumentLoaderListener
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.navigation.ScreenNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The user's documents of one kind (or of every listed kind): a tap opens the document in a worksheet section, or,
 * as a chooser or worksheet-picker tab, goes back with it. New clippings documents and passage lists are made here;
 * a long press deletes a document.
 */
class DocumentListFragment : Fragment(), IPickerMenuItems, IDocumentLoaderListener, CoroutineScope {

    /**
     * Which documents the list shows; documentKindName is the document manager's kind name (null: every listed kind).
     */
    enum class KindMode(val documentKindName: String?) {
        /**
         * DEFAULT makes loadDocuments send no kind filter at all. It and SERMON offer no
         * new-document item; see canCreateDocuments.
         */
        DEFAULT(null),
        CLIPPINGS("Clippings"),
        PASSAGE_LIST("PassageList"),
        SERMON("Sermon")
    }

    /**
     * Cancelled in onDestroy, which also stops the main-thread reload that a background step posts
     * if it has not run yet.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Set in onCreate; reading it before then throws.
     */
    private lateinit var kindMode: KindMode
    private var isChooser = false
    private var resultActionType: ResultActionType? = null
    private var titleOverride: String? = null

    private lateinit var toolbar: Toolbar
    private lateinit var listView: ListView
    private lateinit var emptyText: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * The fragment itself is the listener, so results come back through loadDocuments(documents,
     * groups).
     */
    private val documentLoader = DocumentLoader(this)
    /**
     * Kept sorted by title; adapter rows and click positions both index into this list.
     */
    private var documents: List<IDocumentInfo> = emptyList()
    /**
     * Keyed by group id. Used only for row subtitles.
     */
    private var groups: Map<String, Group> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        // A missing or unexpected value falls back to DEFAULT, which means every listed kind.
        kindMode = args.getSerializable(ARG_KIND) as? KindMode ?: KindMode.DEFAULT
        isChooser = args.getBoolean(ARG_IS_CHOOSER, false)
        resultActionType = args.getSerializable(ARG_RESULT_ACTION_TYPE) as? ResultActionType
        titleOverride = args.getString(ARG_TITLE_OVERRIDE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.document_list, container, false)
        toolbar = view.findViewById(R.id.document_list_toolbar)
        listView = view.findViewById(R.id.document_list_view)
        emptyText = view.findViewById(R.id.document_list_empty_text)
        progressBar = view.findViewById(R.id.document_list_progress_bar)

        // As a worksheet-picker tab the picker's own toolbar shows the menu.
        if (resultActionType != null) {
            toolbar.visibility = View.GONE
        } else {
            toolbar.title = titleOverride ?: getString(getTitleResId())
            toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }
            viewLifecycleOwner.lifecycle.addObserver(BackButtonLifecycleObserver(activity) { ScreenNavigator.get(context)?.goBack() })
            // The menu is built only on this path. updateToolbarMenu rebuilds it on the toolbar
            // even when the toolbar is hidden.
            createOptionsMenu(toolbar.menu)
            toolbar.setOnMenuItemClickListener { optionsItemSelected(it) }
        }

        // The adapter reads documents and groups directly, so refreshing means replacing those
        // fields and calling notifyDataSetChanged.
        listView.adapter = DocumentsAdapter()
        listView.emptyView = emptyText
        listView.setOnItemClickListener { _, _, position, _ -> onDocumentClicked(documents[position]) }
        listView.setOnItemLongClickListener { _, _, position, _ ->
            confirmDelete(documents[position])
            // Returning true consumes the long press, so no item click follows it.
            true
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made while the screen was hidden show up. The
        // progress bar stays visible until the loader answers.
        loadDocuments()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        documentLoader.cancelJobs()
    }

    // IPickerMenuItems

    override fun createOptionsMenu(menu: Menu) {
        menu.clear()
        if (canCreateDocuments()) {
            menu.add(0, MENU_NEW_DOCUMENT, 0, R.string.document_list_new_document)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun optionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_NEW_DOCUMENT) {
            createNewDocument()
            return true
        }
        return false
    }

    override fun updateToolbarMenu() {
        createOptionsMenu(toolbar.menu)
    }

    // IDocumentLoaderListener

    override fun loadDocuments(documents: List<IDocumentInfo>, groups: Map<String, Group>) {
        // Sorts case-insensitively: for example "Banana", "apple" and "cherry" end up as "apple",
        // "Banana", "cherry". The list is kept even when there is no view, so a view created later
        // shows it.
        this.documents = documents.sortedBy { it.title.lowercase() }
        this.groups = groups
        // The loader can answer after the view is gone; then only the data is stored and the old
        // widgets are left alone.
        if (view == null)
            return
        progressBar.visibility = View.GONE
        (listView.adapter as DocumentsAdapter).notifyDataSetChanged()
    }

    private fun loadDocuments() {
        progressBar.visibility = View.VISIBLE
        // Any mode other than DEFAULT sends a list holding just that mode.
        documentLoader.loadDocuments(if (kindMode == KindMode.DEFAULT) null else listOf(kindMode))
    }

    private fun onDocumentClicked(documentInfo: IDocumentInfo) {
        // Without a navigator the tap is ignored.
        val navigator = ScreenNavigator.get(context) ?: return
        when {
            // The chooser check comes first, so a chooser returns the IDocumentInfo itself even
            // when a result action type is set. RETURN_DOCUMENT_SETTINGS returns the parameters
            // string instead.
            isChooser -> navigator.goBackWithResult(documentInfo)
            resultActionType == ResultActionType.RETURN_DOCUMENT_SETTINGS ->
                navigator.goBackWithResult(ReadingPaneUtility.generateDocumentParameters(documentInfo).toString())
            else -> {
                // Also reached with a result action type other than RETURN_DOCUMENT_SETTINGS.
                navigator.goBack()
                CommonLogosServices.getWorkspaceManager()
                    .openWorksheetSection(ReadingPaneUtility.generateDocumentParameters(documentInfo).toString())
            }
        }
    }

    private fun canCreateDocuments(): Boolean =
        kindMode == KindMode.CLIPPINGS || kindMode == KindMode.PASSAGE_LIST

    private fun createNewDocument() {
        val documentManager = CommonLogosServices.getDocumentManager() ?: return
        // If the manager knows no kind by this name, the method stops here and no dialog opens.
        val kind = documentManager.getDocumentKind(kindMode.documentKindName) ?: return
        // Starts empty: the dialog ignores a title left as it was, so a prefilled default made nothing.
        RenameDocumentDialog(context).createPopupDialog(getString(R.string.document_list_new_document), "") { title ->
            val uniqueTitle = documentManager.generateUniqueDocumentTitle(title.ifEmpty { kind.titleForNewDocument }, null, kind)
            // An empty entered title falls back to the kind's default title, which the manager
            // then makes unique. Passage lists are created through PassageListDao on the IO
            // dispatcher with no entries, then the list reloads on the main thread. Other kinds
            // are created, titled and saved by the document manager on the main thread.
            if (kindMode == KindMode.PASSAGE_LIST) {
                progressBar.visibility = View.VISIBLE
                launch(Dispatchers.IO) {
                    PassageListDao().createPassageList(uniqueTitle, emptyList(), emptyList())
                    // This nested launch inherits the fragment's job, so it is dropped if the
                    // fragment is destroyed first.
                    launch(Dispatchers.Main) { loadDocuments() }
                }
            } else {
                // The title is set before the single save, so the document is stored already
                // named.
                val document = documentManager.makeNewDocument(kind)
                document.setTitle(uniqueTitle)
                document.saveDocument()
                loadDocuments()
            }
        }
    }

    /**
     * Asks before deleting. The local removal deletes the document, closes every worksheet section
     * that shows it, and reloads the list.
     */
    private fun confirmDelete(documentInfo: IDocumentInfo) {
        AlertDialog.Builder(context)
            .setMessage(getString(R.string.document_list_delete_prompt, documentInfo.title))
            .setPositiveButton(R.string.dialog_yes_button_caption) { _, _ ->
                val delete = {
                    CommonLogosServices.getDocumentManager()?.deleteDocument(documentInfo)
                    CommonLogosServices.getWorkspaceManager().removeWorksheetSectionsWithDocumentId(documentInfo.documentId)
                    loadDocuments()
                }
                // The list itself is kept by the service: gone there first, or a listing under way enters it again.
                if (documentInfo.documentKind.name == "PassageList")
                    // runCatching turns any failure into a Result. A PassageListsApiException with
                    // code "NotFound" counts as deleted as well, so the local removal still
                    // happens.
                    launch(Dispatchers.IO) { val deleted = runCatching { PassageListsApiClient().deletePassageList(DeletePassageListRequestDto(documentInfo.documentId)) }
                        .let { it.isSuccess || (it.exceptionOrNull() as? PassageListsApiException)?.code == "NotFound" } // already gone there
                        // Back on the main thread. If the service-side delete failed, a toast is
                        // shown and the document stays in the list. The context is null once the
                        // fragment is detached, and then the toast is skipped.
                        launch(Dispatchers.Main) { if (deleted) delete() else context?.let { Toast.makeText(it, "The passage list could not be deleted.", Toast.LENGTH_SHORT).show() } } }
                else
                    delete()
            }
            .setNegativeButton(R.string.dialog_no_button_caption, null)
            .show()
    }

    /**
     * Used only when no title override was passed.
     */
    private fun getTitleResId(): Int = when (kindMode) {
        KindMode.CLIPPINGS -> R.string.clippings
        KindMode.PASSAGE_LIST -> R.string.passage_lists
        KindMode.SERMON -> R.string.sermons
        KindMode.DEFAULT -> R.string.documents
    }

    /**
     * Maps a kind name to its localized singular; an unknown kind shows that kind's title for a
     * new document.
     */
    private fun getKindTitle(documentInfo: IDocumentInfo): String = when (documentInfo.documentKind.name) {
        "Clippings" -> getString(R.string.clippings)
        "PassageList" -> getString(R.string.passage_list)
        "Sermon" -> getString(R.string.sermon)
        else -> documentInfo.documentKind.titleForNewDocument
    }

    private inner class DocumentsAdapter : BaseAdapter() {
        override fun getCount(): Int = documents.size

        override fun getItem(position: Int): Any = documents[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses the recycled row when there is one.
            val view = convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.document_selector_item, parent, false)
            val documentInfo = documents[position]
            view.findViewById<TextView>(R.id.document_item_title).text = documentInfo.title
            // The subtitle is "<kind> · <group name>" only when the document's group id is found
            // in groups; otherwise it is just the kind.
            val groupName = documentInfo.groupId?.let { groups[it]?.name }
            view.findViewById<TextView>(R.id.document_item_subtitle).text =
                if (groupName != null) "${getKindTitle(documentInfo)} · $groupName" else getKindTitle(documentInfo)
            // This list never shows the checkmark.
            view.findViewById<ImageView>(R.id.document_item_checkmark).visibility = View.GONE
            return view
        }
    }

    companion object {
        private const val ARG_KIND = "DocumentListKindKey"
        private const val ARG_IS_CHOOSER = "DocumentListIsChooser"
        private const val ARG_TITLE_OVERRIDE = "DocumentListTitleOverride"
        private const val ARG_RESULT_ACTION_TYPE = "DocumentListResultActionType"
        private const val MENU_NEW_DOCUMENT = 1

        /**
         * Only the result action type is set, so the list shows every kind, is not a chooser, and
         * hides its own toolbar.
         */
        @JvmStatic
        fun newInstance(resultActionType: ResultActionType): DocumentListFragment {
            return DocumentListFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_RESULT_ACTION_TYPE, resultActionType) }
            }
        }
    }
}

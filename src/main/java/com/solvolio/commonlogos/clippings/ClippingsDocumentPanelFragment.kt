/*
 * Shows a clippings document inside a reading panel and acts as the view for a
 * ClippingsDocumentPresenter. onCreateView inflates the layout and caches its views.
 * onDocumentInfoChanged builds the presenter once document info of the "Clippings" kind arrives.
 * The presenter is initialized at that point if views are interactive, and otherwise in onResume.
 * The presenter then drives the screen through the IClippingsDocumentView calls: adapter, title,
 * hint and list visibility, dialogs and navigation. onDestroy closes the presenter and cancels the
 * adapter's jobs.
 */
package com.solvolio.commonlogos.clippings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService
import kotlin.jvm.JvmStatic

class ClippingsDocumentPanelFragment : DocumentPanelFragment(), IClippingsDocumentView {

    /**
     * Nullable because the presenter supplies it later through setAdapter, possibly as null.
     */
    private var adapter: ClippingsAdapter? = null
    /**
     * Stays null until onDocumentInfoChanged sees document info of the "Clippings" kind.
     */
    private var presenter: ClippingsDocumentPresenter? = null
    private lateinit var toolbar: Toolbar
    private lateinit var invalidTextView: TextView
    private lateinit var hintTextView: TextView
    private lateinit var clippingsScrollView: NestedScrollView
    private lateinit var clippingsRecyclerView: RecyclerView

    /**
     * Always returns true, so every click counts as handled, including ids not matched below.
     */
    private val menuItemListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.rename_document_title -> renameClippingDocument()
            R.id.add_to_favorites -> addToFavorites()
            R.id.documents_view_settings -> {
                TrackerUtility.sendEvent("Reading Action", "Display Settings")
                val intent = Intent(activity, SettingsActivity::class.java)
                intent.putExtra("SettingsToDisplay", SettingsToDisplay(theme = true))
                startActivity(intent)
            }
        }
        true
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.CLIPPINGS_DOCUMENT
    }

    override fun isDocumentTitleEditable(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TrackerUtility.sendView("/documents/clippings", documentId)
        val view = inflater.inflate(R.layout.clippings_document, container, false)

        // Hides the parent's shared reading action bar, since this layout brings its own toolbar.
        parent.readingActionBar.visibility = View.GONE

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.navigationIcon = null

        hintTextView = view.findViewById(R.id.hint_text)
        invalidTextView = view.findViewById(R.id.invalid_text)

        clippingsScrollView = view.findViewById(R.id.clippings_scroll_view)
        clippingsRecyclerView = view.findViewById(R.id.clippings_recycler)

        clippingsRecyclerView.layoutManager = LinearLayoutManager(context)

        // Gives the scroll view the workspace touch handling; the two flags are passed as they
        // stand.
        clippingsScrollView.setOnTouchListener(WorkspaceControlService.createTouchListener(requireContext(), true, true))

        return view
    }

    override fun onResume() {
        super.onResume()
        // Does nothing if document info has not arrived yet; onDocumentInfoChanged then
        // initializes the presenter instead.
        presenter?.initialize()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both calls are null-safe because the presenter or adapter may never have been created.
        presenter?.close()
        adapter?.cancelJobs()
    }

    override fun onCreatePaneOptionsMenu() {
        // Without a view, onCreateView has not run, so the lateinit toolbar would throw if read.
        view ?: return

        val menu = toolbar.menu
        // Clearing first stops repeated calls from adding duplicate items to the menu.
        menu.clear()

        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.documents_toolbar_menu, menu)

        // One filter built from the theme's menuItemIconTintColor attribute tints all three icons.
        val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor), BlendModeCompat.SRC_ATOP)

        var menuItem = toolbar.menu.findItem(R.id.rename_document_title)
        // isDocumentTitleEditable is always true here, so only m_documentValid decides this.
        menuItem.isEnabled = m_documentValid && isDocumentTitleEditable()
        var icon = menuItem.icon
        icon.colorFilter = colorFilter

        menuItem = toolbar.menu.findItem(R.id.add_to_favorites)
        menuItem.isEnabled = m_documentValid
        icon = menuItem.icon
        icon.colorFilter = colorFilter

        // Unlike rename and favorites, settings stays enabled even for an invalid document.
        menuItem = toolbar.menu.findItem(R.id.documents_view_settings)
        icon = menuItem.icon
        icon.colorFilter = colorFilter

        toolbar.setOnMenuItemClickListener(menuItemListener)
    }

    override fun openEditDialog(fragment: DialogFragment) {
        // The child fragment manager ties the dialog's lifecycle to this fragment; no tag is
        // given.
        fragment.show(childFragmentManager, null)
    }

    override fun setAdapter(clippingsAdapter: ClippingsAdapter?) {
        adapter = clippingsAdapter
        // A null adapter empties the list.
        clippingsRecyclerView.adapter = adapter
    }

    override fun setDocumentTitle(title: String) {
        toolbar.title = title
    }

    override fun showHintText(visible: Boolean) {
        hintTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showRecyclerView(visible: Boolean) {
        clippingsRecyclerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun goToScreen(panelArgs: ReadingFeatureArguments) {
        parent.makePendingRequest(panelArgs)
    }

    override fun closeDocumentPanel(documentId: String?) {
        // The !! throws NullPointerException if no id is given.
        super.closeDocumentPanel(documentId!!)
    }

    override fun getLocalizedDocumentKind(): String {
        return getString(R.string.clippings)
    }

    override fun onDocumentInfoChanged() {
        // Does nothing while documentInfo is null; any kind other than "Clippings" throws
        // IllegalStateException through error().
        documentInfo?.let { dInfo ->
            if (dInfo.documentKind.name == "Clippings") {
                // If document info arrives twice, the first presenter's jobs are cancelled before
                // it is replaced.
                presenter?.cancelJobs()
                presenter = ClippingsDocumentPresenter(this, dInfo)
                // When views are not yet interactive, initialization waits for onResume.
                if (m_viewsInteractive) {
                    presenter?.initialize()
                }
            } else {
                error("ClippingsDocumPanelFrag: documentInfo should not be null")
            }
        }
    }

    override fun onDocumentChanged() {
        documentInfo?.let { dInfo ->
            if (dInfo.documentKind.name == "Clippings") {
                // Reuses the current presenter rather than building a new one; does nothing if
                // none exists yet.
                presenter?.updateDocumentInfo(dInfo)
            } else {
                error("ClippingsDocumPanelFrag: documentInfo should not be null")
            }
        }
    }

    override fun onDocumentInvalidated() {
        invalidTextView.visibility = View.VISIBLE
        // INVISIBLE keeps the hint's layout space, whereas showHintText(false) uses GONE.
        hintTextView.visibility = View.INVISIBLE
        // Rebuilds the menu so the enabled state of rename and favorites is read again from
        // m_documentValid.
        onCreatePaneOptionsMenu()
    }

    override fun setDocumentTitleCore(newTitle: String) {
        presenter?.setDocumentTitleCore(newTitle)
    }

    private fun renameClippingDocument() {
        val renameDocumentDialog = RenameDocumentDialog(context)

        val title = getString(R.string.clipping_rename)
        // The current toolbar title fills the field, and the confirmed title goes to the
        // presenter.
        renameDocumentDialog.createPopupDialog(title, toolbar.title.toString()) { newTitle -> setDocumentTitleCore(newTitle) }
    }

    companion object {
        /**
         * Takes no arguments; the document reaches the fragment through the base class callbacks.
         */
        @JvmStatic fun newInstance(): ClippingsDocumentPanelFragment {
            return ClippingsDocumentPanelFragment()
        }
    }
}

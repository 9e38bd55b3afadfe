/*
 * Base screen for a list of workspace layouts. It inflates the shared layout and adds a divider to
 * the RecyclerView, sends the title from its arguments to the parent's toolbar, and routes the
 * back button to goToPreviousScreen. Subclasses supply the adapter, the options popup, the rename
 * save action and back navigation. Tapping a row's options icon stores that row in
 * workspaceLayoutInfo before the popup is built, and renameWorkspaceLayout and
 * deleteWorkspaceLayout both act on that stored row. The presenter gets this fragment as its view,
 * and its jobs are cancelled in onDestroy.
 */
package com.solvolio.workspace

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager

abstract class WorkspaceLayoutsBaseFragment : WorkspaceSlideAnimationFragment(),
    IWorkspaceItemClickListener, IWorkspaceLayoutsView {

    protected val presenter = WorkspaceLayoutsPresenter(this)

    /**
     * This RecyclerView holds the workspace layout rows.
     */
    protected lateinit var recyclerView: RecyclerView
    private lateinit var fragmentTitle: String
    /**
     * Never assigned here: a subclass must set it before deleteWorkspaceLayout runs.
     */
    protected lateinit var adapter: WorkspaceLayoutsAdapter
    /**
     * Set only by onOptionsClick. While null, rename opens with an empty field and zero tabs, and
     * delete does nothing.
     */
    protected var workspaceLayoutInfo: WorkspaceLayoutInfo? = null
        private set
    private lateinit var loadingProgress: ProgressBar
    /**
     * Points to the field of the most recently opened rename dialog.
     */
    protected lateinit var renameWorkspaceLayoutEditText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.workspace_layout_inner_fragment, container, false)

        recyclerView = view.findViewById(R.id.layoutRecyclerView)
        // Missing arguments or a missing title key throw here.
        fragmentTitle = requireArguments().getString(FRAGMENT_TITLE_KEY)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        loadingProgress = view.findViewById(R.id.loadingProgress)

        // Add a divider for the views.
        val divider = DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation)
        // If the drawable can't be loaded, the divider keeps its default.
        val dividerDrawable = requireContext().getDrawable(R.drawable.workspace_layouts_divider)
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable)
        }
        recyclerView.addItemDecoration(divider)

        setUpToolbar(fragmentTitle)

        // Add the lifecycle logic to handle the back button.
        this.lifecycle.addObserver(BackButtonLifecycleObserver(activity) { goToPreviousScreen() })

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops pending presenter work once the fragment is destroyed.
        presenter.cancelJobs()
    }

    /**
     * Triggered when the options icon of a workspace layout row is clicked.
     */
    override fun onOptionsClick(view: View, workspaceLayoutInfo: WorkspaceLayoutInfo) {
        // Stored before the popup opens, so its actions target this row.
        this.workspaceLayoutInfo = workspaceLayoutInfo
        createExtrasPopup(view)
    }

    /**
     * Shows the progressbar if visible is true, otherwise hides it.
     */
    override fun progressBarVisible(visible: Boolean) {
        if (visible) loadingProgress.visibility= View.VISIBLE else loadingProgress.visibility=  View.GONE
    }

    /**
     * Updates the toolbar title of the parent fragment.
     */
    private fun setUpToolbar(title: String) {
        // A parent that doesn't implement the interface never receives the title.
        if (parentFragment is IWorkspaceLayoutParentFragment) {
            (parentFragment as IWorkspaceLayoutParentFragment).updateToolbarTitle(title)
        }
    }

    protected abstract fun createExtrasPopup(view: View)

    /**
     * Shows a dialog to rename the selected workspace layout.
     */
    protected fun renameWorkspaceLayout() {
        // Update the popup with an EditText to edit the title.
        val renameWorkspacePopup = LayoutInflater.from(context).inflate(R.layout.workspace_popup, null)
        renameWorkspaceLayoutEditText = renameWorkspacePopup.findViewById(R.id.layout_name)
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 3 tabs selects the plural form and fills in 3.
        val numberOfTabs = workspaceLayoutInfo?.numberOfTabs ?: 0
        val message = context?.resources?.getQuantityString(R.plurals.workspace_layout_rename_tabs, numberOfTabs, numberOfTabs)
        workspaceLayoutInfo?.title?.let {
            renameWorkspaceLayoutEditText.setText(it)
        }
        // Puts the cursor after the pre-filled title.
        renameWorkspaceLayoutEditText.setSelection(renameWorkspaceLayoutEditText.text.length)

        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.workspace_layout_rename)
            .setMessage(message)
            .setView(renameWorkspacePopup)
            .setPositiveButton(R.string.workspace_layout_save, getRenameLayout())
            .setNegativeButton(R.string.workspace_layout_cancel, null)

        // If user doesn't add a title the save button will be disabled.
        val dialog = builder.create()
        // AlertDialog buttons are only available after show, so show must come before getButton.
        dialog.show()
        // An empty starting title disables save. The watcher then re-checks on each edit: clearing
        // the field disables save, and typing "a" enables it. Whitespace alone still counts as
        // non-empty.
        if (renameWorkspaceLayoutEditText.text.isEmpty()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        }

        renameWorkspaceLayoutEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                // Based on the editable value the save button is disabled or enabled.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    protected fun deleteWorkspaceLayout() {
        // Delete the selected workspace layout.
        workspaceLayoutInfo?.let {
            // The layout is deleted in the manager first. The row is then removed only if the
            // adapter still holds it, since getItemPosition returns -1 when the id isn't listed.
            WorkspaceLayoutsManager.deleteLayout(it.id)
            val position = adapter.getItemPosition(it.id)
            if (position != -1) {
                // Remove the layout from the recyclerview and refresh the view.
                adapter.removeItem(position)
                // Notifying with the same position keeps the RecyclerView in step with the
                // adapter's shortened list.
                adapter.notifyItemRemoved(position)
            }
        }
    }

    /**
     * The subclass listener runs when save is tapped.
     */
    protected abstract fun getRenameLayout(): DialogInterface.OnClickListener

    protected abstract fun goToPreviousScreen()

    companion object {
        private const val FRAGMENT_TITLE_KEY = "FragmentTitle"
    }
}

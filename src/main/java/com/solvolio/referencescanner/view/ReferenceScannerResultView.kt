/*
 * Shows the result of a reference scan: a preview bitmap, the number of passages found and an
 * expandable list of them, with controls to save, rescan, sort and switch list mode. Child widgets
 * are bound in onFinishInflate, and button clicks go to a ReferenceScannerResultPresenter. The
 * presenter calls back through the IReferenceScannerResultView methods to fill the list, count and
 * image, toggle the progress bar or open the workspace editor. A SaveAsPassageListView created
 * with this view shares its progress bar, and presenter jobs are cancelled when the view leaves
 * the window.
 */
package com.solvolio.referencescanner.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.view.MenuInflater
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.presenter.ReferenceScannerResultPresenter
import com.solvolio.referencescanner.viewinterface.IReferenceScannerResultView
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

class ReferenceScannerResultView : ConstraintLayout, IReferenceScannerResultView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)

    private lateinit var toolbar: Toolbar
    private lateinit var scannedImage: ImageView
    private lateinit var saveButton: Button
    private lateinit var rescanButton: Button
    private lateinit var passagesCountTextView: TextView
    private lateinit var sortButton: ImageView
    private lateinit var modeButton: ImageView
    private lateinit var expandableListView: ExpandableListView
    private lateinit var progressBar: ProgressBar

    private var adapter: PassageListAdapter? = null

    /**
     * Receives progressBarVisible as a function reference, so the save view can show or hide this
     * view's progress bar without holding the view itself.
     */
    val saveAsPassageListView = SaveAsPassageListView(context, ::progressBarVisible)
    /**
     * The presenter receives this view while the constructor is still running, before
     * onFinishInflate has bound any child widgets.
     */
    val presenter = ReferenceScannerResultPresenter(this, saveAsPassageListView)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // All lateinit widget fields are assigned here; any interface method that touches one of
        // them before inflation finishes throws UninitializedPropertyAccessException.
        toolbar = findViewById(R.id.toolbar)
        scannedImage = findViewById(R.id.imageView)
        saveButton = findViewById(R.id.saveButton)
        rescanButton = findViewById(R.id.rescanButton)
        passagesCountTextView = findViewById(R.id.passagesCount)
        sortButton = findViewById(R.id.sortButton)
        modeButton = findViewById(R.id.modeButton)
        expandableListView = findViewById(R.id.searchResultsList)
        progressBar = findViewById(R.id.progressBar)

        toolbar.setTitle(R.string.reference_scanner)
        // Clears the navigation icon so the toolbar shows no navigation button.
        toolbar.setNavigationIcon(null)

        onCreateOptionsMenu()

        scannedImage.clipToOutline = true

        val popupMenu = PopupMenu(getActions(), context)
        // Passes a lambda rather than a value, so the presenter's current sort is read whenever
        // the menu calls it, not fixed at inflation time.
        popupMenu.showOnClicked(sortButton) { presenter.getSelectedSort() }

        modeButton.setOnClickListener {
            presenter.onModeClicked()
        }

        saveButton.setOnClickListener {
            presenter.onSaveClicked()
        }

        rescanButton.setOnClickListener {
            // If no ScreenNavigator is found for this context, the rescan click does nothing.
            ScreenNavigator.get(context)?.let { presenter.onRescanClicked(it) }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels the presenter's work before detaching completes, so nothing keeps running for a
        // view that has left the window.
        presenter.cancelJobs()
        super.onDetachedFromWindow()
    }

    override fun setAdapter(adapter: PassageListAdapter?) {
        this.adapter = adapter
        expandableListView.setAdapter(this.adapter)
        // Returning true consumes the group click, so the list does not expand or collapse the
        // group itself; the click is passed to the adapter with child position 0.
        expandableListView.setOnGroupClickListener { _, v, groupPosition, _ ->
            this.adapter?.onPassageClicked(v, groupPosition, 0)
            true
        }
    }

    override fun setPassagesCount(numReferences: Int) {
        passagesCountTextView.text = numReferences.toString()
    }

    override fun setImage(bitmap: Bitmap) {
        scannedImage.setImageBitmap(bitmap)
    }

    /**
     * getDimension returns the resource value converted to pixels as a Float.
     */
    override fun getImageHeight(): Float = resources.getDimension(R.dimen.reference_scanner_image_preview_height)

    override fun goToScreen(worksheetIndex: Int, settings: String) {
        // The hosting context must implement IAnimationControl, or this cast throws.
        val iAnimationControl = context as IAnimationControl
        // An index of -1 means a new worksheet is added from settings; any other index selects
        // that existing worksheet after its reference position is written into settings.
        if (worksheetIndex != -1) {
            iAnimationControl.setAnimationState(AnimationState.FROM_WORKSPACE_SCROLL)
            presenter.updateReferencePositionInSettings(settings)
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.go()
            // The editor screen is opened first. The workspace change and the switch to
            // FROM_EDITOR run 485 ms later, on the looper of the thread that called this method.
            Handler().postDelayed({
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)
                iAnimationControl.setAnimationState(AnimationState.FROM_EDITOR)
            }, 485)
        } else {
            iAnimationControl.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.go()
            // Adds the worksheet only after the delay, using the same timing as the branch that
            // selects an existing worksheet.
            Handler().postDelayed({
                WorkspaceManager.addWorksheet(settings)
                iAnimationControl.setAnimationState(AnimationState.FROM_EDITOR)
            }, 485)
        }

    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible)
            progressBar.visibility = VISIBLE
        else
            progressBar.visibility = GONE
    }

    override fun setListMode(mode: PassageListPresenter.PassageListMode) {
        modeButton.setImageDrawable(
            if (presenter.isCompact()) {
                context.getDrawable(R.drawable.ic_view_compact)
            } else {
                context.getDrawable(R.drawable.ic_view_medium_alt)
            }
        )
        adapter?.notifyDataSetChanged()
    }

    /**
     * Each action sorts the adapter's current items in the chosen order, and does nothing while no
     * adapter has been set.
     */
    private fun getActions(): List<PopupAction> = listOf(
        PopupAction(getString(R.string.reference_scanner_sort_by_scanned_order)) {
            adapter?.let {
                presenter.onSortClicked(SortOrder.NONE, it.items)
            }
        },
        PopupAction(getString(R.string.reference_scanner_sort_by_reference)) {
            adapter?.let {
                presenter.onSortClicked(SortOrder.REFERENCE, it.items)
            }
        }
    )

    private fun onCreateOptionsMenu() {
        val menu = toolbar.menu
        menu.clear()
        val menuInflater = MenuInflater(context)
        menuInflater.inflate(R.menu.reference_scanner_result_toolbar_menu, menu)

        // The menu resource must contain this item, and its icon must be non-null. The MODULATE
        // blend multiplies the icon's colours by the tint.
        val viewSettingsItem = menu.findItem(R.id.reference_scanner_result_view_settings)
        val viewSettingsIcon = viewSettingsItem.icon
        viewSettingsIcon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextCompat.getColor(context, R.color.editor_item_icon_tint_color), BlendModeCompat.MODULATE)

        toolbar.setOnMenuItemClickListener(menuItemListener)
    }

    /**
     * As a property initializer this runs during construction, so it is already set when
     * onCreateOptionsMenu installs it from onFinishInflate.
     */
    private val menuItemListener = Toolbar.OnMenuItemClickListener { menuItem ->
        val itemId = menuItem.itemId
        when (itemId) {
            R.id.reference_scanner_result_view_settings -> {
                context.startActivity(
                    Intent(context, SettingsActivity::class.java).putExtra(
                        "SettingsToDisplay",
                        SettingsToDisplay(true, true, true)
                    )
                )
            }
        }
        // Reports every item as handled, including ids the when block does not match.
        return@OnMenuItemClickListener true
    }
}

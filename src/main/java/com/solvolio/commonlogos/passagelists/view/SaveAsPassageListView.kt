/*
 * Runs the save-as-passage-list flow: a milestone range request goes to the presenter, which calls
 * back through the ISaveAsPassageListView methods to toggle progress, show messages or offer a
 * bottom sheet. From the sheet the user either types a title for a new list or picks an existing
 * passage list on a navigated documents screen. Each path ends in a presenter call that carries
 * the same references. The presenter is built with this view, so the two hold each other for as
 * long as the view lives.
 */
package com.solvolio.commonlogos.passagelists.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.passagelists.presenter.SaveAsPassageListPresenter
import com.solvolio.commonlogos.passagelists.viewinterface.ISaveAsPassageListView
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.DocumentsScreen

class SaveAsPassageListView(val context: Context, val showProgressBar: ((Boolean) -> Unit)?)
    : ISaveAsPassageListView {
    /**
     * The presenter receives this instance, so all of its callbacks return to this view and its
     * context.
     */
    private val presenter = SaveAsPassageListPresenter(this)

    fun onSaveAsPassageList(request: GetMilestonesInRangeRequestDto) {
        presenter.createPassageListFromMilestones(request)
    }

    override fun progressBarVisible(visible: Boolean) {
        // When no callback was supplied, progress changes are ignored.
        showProgressBar?.invoke(visible)
    }

    override fun showBottomSheetDialog(references: List<PassageListItemDto>) {
        // Each lambda captures the same references list, so whichever entry is tapped acts on the
        // list the presenter passed in.
        val items = listOf(LansavioBottomSheetItem(R.string.reference_scanner_create_passage_list)
                { showNewPassageListDialog(references) },
                LansavioBottomSheetItem(R.string.reference_scanner_add_to_existing_passage_list)
                        { showPassageListChooser(references) })
        LansavioBottomSheetDialog(context, items, null).show()
    }

    override fun showMessageBar(message: CharSequence) {
        LogosMessagebar.makeToast(context, message).show()
    }

    fun showNewPassageListDialog(references: List<PassageListItemDto>) {
        // The local save function binds the presenter call, so the shared title dialog needs to
        // know only a String handler.
        fun save(title: String) {
            presenter.saveResults(title, references)
        }

        doShowNewPassageListDialog(::save)
    }

    fun setGroupedPassageListTitleDialog(resourceIds: List<String>, items: List<PassageListItemsGroupDto>) {
        // Same dialog as above, but saving goes to the grouped-list presenter call with the
        // resource ids and groups.
        fun save(title: String) {
            presenter.saveGroupedPassageList(title, resourceIds, items)
        }

        doShowNewPassageListDialog(::save)
    }

    private fun doShowNewPassageListDialog(saveHandler: (String) -> Unit) {
        // The layout is inflated with no parent because the AlertDialog hosts it through setView.
        val view = LayoutInflater.from(context).inflate(R.layout.rename_document_popup, null)
        val text = view.findViewById(R.id.new_document_name) as EditText
        // Puts the cursor after any text the layout already holds.
        text.setSelection(text.length())
        val savePassageList = DialogInterface.OnClickListener { _, _ ->
            saveHandler(text.text.toString())
        }
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.reference_scanner_passage_list_title).setView(view)
                .setPositiveButton(R.string.save, savePassageList)
                .setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    fun showPassageListChooser(references: List<PassageListItemDto>) {
        val screen = DocumentsScreen(DocumentListFragment.KindMode.PASSAGE_LIST, true,
                getString(R.string.reference_scanner_add_to_passage_list))

        // If no navigator can be found from the context, the chooser is not opened.
        ScreenNavigator.get(context)?.let { navigator ->
            navigator.buildNavigation(screen)
                    .excludeFromHistory()
                    .forResult { result ->
                        (result as? IDocumentInfo)?.let { document ->
                            navigator.goBack()
                            // The chooser is closed before the references are added to the chosen
                            // document.
                            presenter.onAddToPassageList(document, references)
                        }
                    }.go()
        }
    }
}

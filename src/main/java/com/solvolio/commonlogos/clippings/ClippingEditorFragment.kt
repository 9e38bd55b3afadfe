/*
 * Shows a full-screen dialog for editing a clipping's title, content and note, either for an
 * existing clipping or for a new one built from a resource text range and tags. onCreateView reads
 * the "IsNew" argument to pick a presenter constructor, then binds the views and pushes each
 * rich-text edit into the presenter's properties as it happens. The presenter fills the views back
 * through the IEditClippingView setters. Presenter state is saved under "Recover" and restored
 * after the view exists, and the presenter is opened on resume and closed on pause.
 */
package com.solvolio.commonlogos.clippings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.view.EditLogosRichText
import com.solvolio.commonlogos.view.LogosRichTextToolbarView

class ClippingEditorFragment : DialogFragment(), IEditClippingView {

    private lateinit var resourceTitle: TextView
    private lateinit var createdDate: TextView
    private lateinit var clippingTitle: EditLogosRichText
    private lateinit var editClippingToolbar: LogosRichTextToolbarView
    private lateinit var clippingEditor: EditLogosRichText
    private lateinit var editNoteToolbar: LogosRichTextToolbarView
    private lateinit var noteEditor: EditLogosRichText
    private lateinit var documentSelector: Button
    private lateinit var deleteButton: Button
    private lateinit var cancelButton: Button
    private lateinit var doneButton: Button

    /**
     * Set only in onCreateView; it decides whether the delete button is shown and wired.
     */
    private var isNewClipping: Boolean = false
    /**
     * Stays null when the arguments hold no "Id", and is passed to the presenter as is.
     */
    private var documentId: String? = null

    private lateinit var presenter: ClippingEditorPresenter

    companion object {
        @JvmStatic
        fun newInstance(documentId: String, clippingId: Long) =
                ClippingEditorFragment().apply {
                    // These keys are read back in onCreateView; "IsNew" false sends documentId and
                    // clippingId to the presenter as separate values.
                    arguments = Bundle().apply {
                        putBoolean("IsNew", false)
                        putString("Id", documentId)
                        putLong("ClippingId", clippingId)
                    }
                }
        @JvmStatic
        fun newInstance(resourceId: String, textRange: String, tags: List<String>) =
            ClippingEditorFragment().apply {
                arguments = Bundle().apply {
                    // With "IsNew" true, onCreateView passes a copy of this whole bundle to the
                    // presenter, so ResourceId, TextRange and Tags reach it under these keys.
                    putBoolean("IsNew", true)
                    putString("ResourceId", resourceId)
                    putString("TextRange", textRange)
                    putStringArrayList("Tags", tags as ArrayList<String>)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Tapping outside the dialog dismisses it without calling saveChanges, as Cancel does.
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.clipping_edit, container, false)

        if (requireArguments().getBoolean("IsNew")) {
            presenter = ClippingEditorPresenter(this,
                    Bundle(requireArguments()))
            isNewClipping = true
        } else {
            if (requireArguments().containsKey("Id")) {
                documentId = requireArguments().getString("Id")!!
            }
            // Becomes null when the key is missing, whereas getLong alone would return 0.
            val clippingId = if (requireArguments().containsKey("ClippingId")) {
                requireArguments().getLong("ClippingId")
            } else null

            presenter = ClippingEditorPresenter(this, documentId, clippingId)
        }

        resourceTitle = view.findViewById(R.id.clipping_resource_title)
        createdDate = view.findViewById(R.id.clipping_created_date)
        clippingTitle = view.findViewById(R.id.clipping_title)
        editClippingToolbar = view.findViewById(R.id.edit_clipping_toolbar)
        clippingEditor = view.findViewById(R.id.clipping_editor)
        editNoteToolbar = view.findViewById(R.id.edit_note_toolbar)
        noteEditor = view.findViewById(R.id.note_editor)
        documentSelector = view.findViewById(R.id.document_button)
        deleteButton = view.findViewById(R.id.delete_button)
        cancelButton = view.findViewById(R.id.cancel_button)
        doneButton = view.findViewById(R.id.done_button)

        // Each formatting toolbar is shown only while its own editor has focus.
        clippingEditor.setOnFocusChangeListener { _, hasFocus ->
            editClippingToolbar.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        noteEditor.setOnFocusChangeListener { _, hasFocus ->
            editNoteToolbar.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        // Every text change overwrites the presenter property, so by the time Done calls
        // saveChanges the presenter already holds the latest text.
        clippingTitle.addTextChangedListener(Runnable {
            presenter.richTextTitle = clippingTitle.richText
        })

        clippingEditor.addTextChangedListener(Runnable {
            presenter.richTextContent = clippingEditor.richText
        })

        noteEditor.addTextChangedListener(Runnable {
            presenter.richTextNotes = noteEditor.richText
        })

        documentSelector.setOnClickListener {
            presenter.openDocumentSelector()
        }

        // For a new clipping the delete button gets no listener and its visibility is left
        // unchanged.
        if (!isNewClipping) {
            deleteButton.visibility = View.VISIBLE
            deleteButton.setOnClickListener {
                confirmDeletionDialog().show()
            }
        }

        cancelButton.setOnClickListener {
            closeEditor()
        }

        doneButton.setOnClickListener {
            // saveChanges runs before dismiss, so it happens before onPause closes the presenter.
            presenter.saveChanges()
            closeEditor()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog, and the layout is then left
        // as is; the window is sized here because the dialog exists by onStart.
        dialog?.let {
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs after onCreateView, so presenter is already assigned when the saved state is
        // handed back.
        if (savedInstanceState != null && savedInstanceState.containsKey("Recover")) {
            presenter.loadInstanceState(
                    savedInstanceState.getParcelable<Parcelable>("Recover")!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When the presenter returns null, nothing is stored, and the containsKey check in
        // onActivityCreated skips the restore.
        presenter.saveInstanceState()?.let {
            outState.putParcelable("Recover", it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Paired with close() in onPause: the presenter's scope is renewed on every resume, and
        // the clipping is loaded on the first.
        presenter.initialize()
    }

    override fun onPause() {
        super.onPause()

        presenter.close()
    }

    override fun setTargetDocumentId(documentId: String) {
        presenter.setTargetDocument(documentId)
    }

    override fun setResourceTitle(referenceBestTitle: String) {
        resourceTitle.text = referenceBestTitle
    }

    override fun setClippingTitle(richTextTitle: String) {
        clippingTitle.setRichText(richTextTitle)
    }

    override fun setDate( createdAtDate: String) {
        createdDate.text = createdAtDate
    }

    override fun setContentText(richTextContent: String) {
        clippingEditor.setRichText(richTextContent)
    }

    override fun setNoteText(richTextNotes: String) {
        noteEditor.setRichText(richTextNotes)
    }

    /**
     * A null title leaves the button with no text.
     */
    override fun setDocumentButtonText(documentTitle: String?) {
        documentSelector.text = documentTitle
    }

    override fun openDialog(fragment: DialogFragment, tag: String) {
        // The child fragment manager ties the picker's lifetime to this fragment.
        fragment.show(childFragmentManager, tag)
    }

    fun closeEditor() {
        dismiss()
    }

    /**
     * A new prompt is built on each delete tap.
     */
    private fun confirmDeletionDialog(): Dialog {
        val builder = AlertDialog.Builder(requireActivity())

        with(builder) {
            setMessage(R.string.clipping_delete_prompt)
            setPositiveButton(R.string.dialog_yes_button_caption
            ) { _, _ ->
                presenter.deleteClipping()
                closeEditor()
            }
            setNegativeButton(R.string.dialog_no_button_caption
            ) { dialogInterface: DialogInterface, _ ->
                dialogInterface.dismiss()
            }
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }
}

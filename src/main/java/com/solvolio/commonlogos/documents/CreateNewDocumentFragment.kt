package com.solvolio.commonlogos.documents

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.solvolio.commonlogos.R

class CreateNewDocumentFragment : DialogFragment() {
    private var newDocumentTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments?.containsKey("NewTitle") == true) {
            // The key is checked first, but a key stored with a null value still fails at !!.
            newDocumentTitle = requireArguments().getString("NewTitle")!!
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val inflater = LayoutInflater.from(activity)
        val v: View = inflater.inflate(R.layout.create_new_document, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.new_note_document_dialog_hint)
        builder.setView(v)
        val dialog: Dialog = builder.create()
        dialog.show()
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v: View = LayoutInflater.from(activity).inflate(R.layout.create_new_document, null)

        // The document title EditText.
        val documentTitle = v.findViewById<EditText>(R.id.document_title)

        // Done button.
        val done = v.findViewById<Button>(R.id.done_button)

        // Cancel button.
        val cancel = v.findViewById<Button>(R.id.cancel_button)

        // Set the "new document title" hint to the document title EditText.
        documentTitle.setHint(R.string.document_title)

        // Set the default value to the document title EditText.
        documentTitle.setText(newDocumentTitle);

        // Set title EditText listener.
        documentTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // This listener is added after the default text is set, so that text never runs this
            // check. Done's state changes only on the first edit.
            override fun afterTextChanged(s: Editable) {
                var isEnabled = false
                // Done is enabled only while the title is non-empty. For example, clearing the
                // text disables it.
                if (documentTitle.text.toString().length > 0) {
                    isEnabled = true;
                }
                done.setEnabled(isEnabled)
            }
        })

        // Setting Done button listener.
        done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog closes only when a document was requested. An empty title leaves it
                // open.
                if (tryCreateNewDocument(documentTitle.text.toString())) {
                    dismiss()
                }
            }
        })

        // Setting Cancel button listener.
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        return v
    }

    /**
     * Calls parent DocumentSelectorFragment to create a new document that contains a reference
     * to the current document.
     * Dialog will be closed when a new document is created.
     * @return true if dialog can be closed, false otherwise.
     */
    private fun tryCreateNewDocument(title: String?): Boolean {
        var createComplete = false

        // Document title can not be null or empty.
        if ((title != null) && (title.length != 0)) {

            // Getting parent DocumentSelectorFragment and call for create a new document.
            val fragment = parentFragment as DocumentSelectorFragment?
            fragment!!.createNewDocument(title)
            // Reaching here means createNewDocument returned without throwing.
            createComplete = true
        }
        return createComplete
    }

    companion object
}

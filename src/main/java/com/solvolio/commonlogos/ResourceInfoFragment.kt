/*
 * Builds an alert dialog with a resource's cover, title, authors, series, languages and download
 * state, read from the library catalog. newInstance stores the resource id in the fragment
 * arguments. onCreateDialog reads the id back, fetches only the fields in INFO_FIELDS and fills
 * the inflated layout. It hides each detail row that has nothing to show.
 */
package com.solvolio.commonlogos

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

/**
 * A dialog with a resource's cover and catalog details: title, authors, series, languages and whether it is on the
 * device.
 */
class ResourceInfoFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.fragment_resource_info, null)
        // When the arguments hold no id, no lookup is made and info stays null.
        val resourceId = requireArguments().getString(ARG_RESOURCE_ID)
        val info = resourceId?.let { CommonLogosServices.getLibraryCatalog().getResourceInfo(it, INFO_FIELDS) }
        if (info == null) {
            // With no info, only the title row is filled, and it shows the not-found message.
            view.findViewById<TextView>(R.id.resource_info_title).setText(R.string.resource_info_not_found)
        } else {
            view.findViewById<CoverImageView>(R.id.resource_info_cover).setResourceAsync(info)
            view.findViewById<TextView>(R.id.resource_info_title).text = IResourceInfoUtility.getBestTitle(info)
            // Authors are joined with "; " and languages with ", ". For example, authors [A, B]
            // show as "A; B". A null list becomes an empty string, which setDetail hides.
            setDetail(view.findViewById(R.id.resource_info_authors), info.authors.orEmpty().joinToString("; "))
            setDetail(view.findViewById(R.id.resource_info_series), info.bestSeriesTitle)
            setDetail(view.findViewById(R.id.resource_info_languages), info.languages.orEmpty().joinToString(", "))
            view.findViewById<TextView>(R.id.resource_info_download_state).setText(
                if (IResourceInfoUtility.isLocal(info)) R.string.resource_info_downloaded else R.string.resource_info_not_downloaded)
        }
        // The OK button has no listener; pressing it just dismisses the dialog.
        return AlertDialog.Builder(requireContext())
            .setView(view)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    /**
     * A null or empty text sets the row to GONE rather than INVISIBLE, so an empty row takes no
     * space.
     */
    private fun setDetail(textView: TextView, text: String?) {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        private const val ARG_RESOURCE_ID = "ResourceInfoResourceId"

        /**
         * Limits the catalog lookup to these fields.
         */
        private val INFO_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TYPE,
            ResourceField.TITLE,
            ResourceField.CUSTOM_TITLE,
            ResourceField.AUTHORS,
            ResourceField.LANGUAGES,
            ResourceField.SERIES,
            ResourceField.USER_SERIES_TITLE,
            ResourceField.DOWNLOAD_STATE
        )

        @JvmStatic
        fun newInstance(resourceId: String): ResourceInfoFragment {
            // The id goes in the arguments Bundle so it survives when the system recreates the
            // fragment.
            return ResourceInfoFragment().apply {
                arguments = Bundle().apply { putString(ARG_RESOURCE_ID, resourceId) }
            }
        }
    }
}

/*
 * Displays a ReferenceScannerResultView and has its presenter load the worksheet section whose id
 * arrives in the fragment arguments. newInstance is the intended way to create the fragment, since
 * it stores that id. The id is loaded both when the view is created and on every resume, so the
 * first display calls load twice.
 */
package com.solvolio.referencescanner.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorksheetSection

class ReferenceScannerResultFragment : Fragment() {

    private lateinit var resultView: ReferenceScannerResultView

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.reference_scanner_result, container, false)

        // The layout's root must be a ReferenceScannerResultView, or this cast throws.
        this.resultView = view as ReferenceScannerResultView

        val viewReuseWorksheetId = this.requireArguments().getString(REUSE_WORKSHEET_ID_ARG_KEY)
        // Throws if the id argument is missing, for example when the fragment was not built
        // through newInstance. A null presenter silently skips the load.
        resultView.presenter?.load(viewReuseWorksheetId!!)

        return resultView
    }

    override fun onResume() {
        super.onResume()
        val viewReuseWorksheetId = requireArguments().getString(REUSE_WORKSHEET_ID_ARG_KEY)
        // Repeats the load every time the fragment resumes, not only when its view is created.
        this.resultView.presenter?.load(viewReuseWorksheetId!!)
    }

    companion object {
        private val REUSE_WORKSHEET_ID_ARG_KEY = "WorksheetSectionId"

        @JvmStatic
        fun newInstance(worksheetSection: WorksheetSection): ReferenceScannerResultFragment {
            val bundle = Bundle()
            // Keeping the id in the arguments bundle lets it survive fragment recreation, unlike a
            // constructor parameter.
            bundle.putString(REUSE_WORKSHEET_ID_ARG_KEY, worksheetSection.id)

            val fragment = ReferenceScannerResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}

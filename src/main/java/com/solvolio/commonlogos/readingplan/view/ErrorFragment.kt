/*
 * Error screen that shows a message passed in through the "ErrorMessage" argument from
 * newInstance. It sets its toolbar title and shows no up navigation.
 */
package com.solvolio.commonlogos.readingplan.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solvolio.commonlogos.R

class ErrorFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.reading_plan_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on reading_plan_error containing R.id.toolbar. Otherwise BaseFragment leaves the
        // manager null and this line throws.
        getToolbarManager()!!.setTitle(R.string.error)

        val errorMessage = view.findViewById<TextView>(R.id.error_message)
        // Shows empty text when there are no arguments or the message was null.
        errorMessage.text = arguments?.getString("ErrorMessage")

        // The up arrow is hidden, so the empty callback never runs.
        showHomeAsUp(false) {
        }
    }

    companion object {
        fun newInstance(errorMessage: String?): ErrorFragment {
            val fragment = ErrorFragment()
            val args = Bundle()
            args.putString("ErrorMessage", errorMessage)
            fragment.arguments = args
            return fragment
        }
    }
}

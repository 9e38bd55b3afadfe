/*
 * Builds the onboarding alert dialog from fragment arguments that newInstance stores, so the
 * image, title and body come back when the fragment is recreated. The OK button passes the press
 * to the parent fragment only when that parent implements the callback interface; otherwise the
 * dialog just closes.
 */
package com.solvolio.commonlogos.onboarding

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The onboarding dialog: an image, a title, a body and one button. Pressing the button tells the
 * parent fragment when it is an IOnboardingDialogButtonPressed.
 */
class OnboardingDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the fragment was made without newInstance's bundle.
        val arguments = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setIcon(arguments.getInt(ARG_IMAGE))
            .setTitle(arguments.getString(ARG_TITLE))
            .setMessage(arguments.getString(ARG_BODY))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                (parentFragment as? IOnboardingDialogButtonPressed)?.onboardingButtonPressed()
            }
            .create()
    }

    companion object {
        /**
         * newInstance and onCreateDialog share these keys; changing one side alone gives an icon
         * of 0 and null texts.
         */
        private const val ARG_IMAGE = "Image"
        private const val ARG_TITLE = "Title"
        private const val ARG_BODY = "Body"

        fun newInstance(imageResId: Int, title: String, body: String): OnboardingDialogFragment {
            return OnboardingDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_IMAGE, imageResId)
                    putString(ARG_TITLE, title)
                    putString(ARG_BODY, body)
                }
            }
        }
    }
}

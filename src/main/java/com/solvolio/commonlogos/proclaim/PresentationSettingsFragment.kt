/*
 * Shows a single centred title on a white background as its whole view, with no arguments or
 * state.
 */
package com.solvolio.commonlogos.proclaim

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R

/**
 * The Presentations screen opened from the drawer.
 */
class PresentationSettingsFragment : Fragment() {
    /**
     * The TextView built in code is the fragment's root; it uses the inflater's context so the
     * theme applies.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setText(R.string.feature_title_presentations)
        }

    companion object {
        /**
         * No arguments are set, so recreating the fragment needs nothing restored.
         */
        fun newInstance(): PresentationSettingsFragment = PresentationSettingsFragment()
    }
}

package com.solvolio.commonlogos.communitynotes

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
 * The Community Notes tool opened from the drawer; the notes themselves open beside the reading
 * view, from a verse's community notes link.
 */
class CommunityNotesToolFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setText(R.string.feature_title_community_notes)
        }

    companion object {
        fun newInstance(): CommunityNotesToolFragment = CommunityNotesToolFragment()
    }
}

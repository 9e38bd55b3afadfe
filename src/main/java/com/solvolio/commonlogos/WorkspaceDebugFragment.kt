/*
 * A development screen that shows the current workspace as JSON text under a toolbar whose
 * navigation button returns to the previous screen. The text is read once when the view is
 * created, so later workspace changes appear only after the view is recreated.
 */
package com.solvolio.commonlogos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

class WorkspaceDebugFragment : WorkspaceAnimationFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(
                R.layout.development_tools_workspace_debug, container, false
        )!!

        val toolbar = fragmentView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Workspace Configuration"
        toolbar.setNavigationOnClickListener {
            // get returns a nullable navigator, so with none found for this context the tap does
            // nothing.
            ScreenNavigator.get(context)?.goBack()
        }

        val textView = fragmentView.findViewById<TextView>(R.id.workspace_json)
        textView.text = CommonLogosServices.getWorkspaceManager().currentWorkspaceAsJson

        return fragmentView
    }

    companion object {
        fun newInstance(): Fragment {
            return WorkspaceDebugFragment()
        }
    }
}

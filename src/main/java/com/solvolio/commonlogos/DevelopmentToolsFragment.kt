/*
 * Lists the debugging screens by title and, on a tap, builds the chosen screen and navigates to it
 * through the screen navigator. The toolbar's navigation button and the system back button both go
 * back.
 */
package com.solvolio.commonlogos

import com.solvolio.architecture.BackButtonLifecycleObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.developer.ImageUploadTestScreen
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment
import com.solvolio.workspace.WorkspaceDebugScreen

/**
 * The developer tools: a list of the debugging screens, each opened by a tap.
 */
class DevelopmentToolsFragment : WorkspaceAnimationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.development_tools, container, false)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.development_tools_title)
        // The observer is added to the view's lifecycle rather than the fragment's, so each newly
        // created view registers its own.
        viewLifecycleOwner.lifecycle.addObserver(BackButtonLifecycleObserver(activity) { ScreenNavigator.get(context)?.goBack() })
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(context)?.goBack()
        }

        // Each entry pairs a title with a factory, so a screen is only built when its row is
        // tapped, and a new one is built on every tap. The order here is the row order that the
        // click handler indexes into.
        val tools = listOf(
            getString(R.string.development_tools_workspace_configuration) to { WorkspaceDebugScreen() },
            getString(R.string.development_tools_image_upload_test) to { ImageUploadTestScreen() }
        )
        val listView = view.findViewById<ListView>(R.id.development_tools_list)
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, tools.map { it.first })
        listView.setOnItemClickListener { _, _, position, _ ->
            ScreenNavigator.get(context)?.buildNavigation(tools[position].second())?.go()
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): Fragment = DevelopmentToolsFragment()
    }
}

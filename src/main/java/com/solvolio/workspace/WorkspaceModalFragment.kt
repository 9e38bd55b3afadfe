/*
 * Hosts any fragment, named by its class, inside a modal container with an optional toolbar.
 * newInstance packs the class name, a toolbar flag and an animation flag into one bundle, together
 * with any extra arguments. onCreateView creates the child the first time, or finds the restored
 * one, and copies that bundle into the child's arguments. Then it either hands the toolbar to the
 * child or hides it.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R
import kotlin.reflect.KClass

class WorkspaceModalFragment : WorkspaceAnimationFragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            fragmentKClass: KClass<out Fragment>,
            fragmentArguments: Bundle? = null,
            animateUpDown: Boolean = true
        ): WorkspaceModalFragment {
            val arguments = Bundle()
            // canonicalName is null for anonymous or local classes; in that case no child fragment
            // is created in onCreateView.
            arguments.putString("ChildFragmentClassName", fragmentKClass.java.canonicalName)
            // newInstance always sets this to true, so the toolbar is hidden only when the child
            // is not an IWorkspaceModalFragment.
            arguments.putBoolean("ShowToolbar", true)
            arguments.putBoolean("AnimateUpDown", animateUpDown)
            if (fragmentArguments != null) {
                // The caller's bundle is added after the fixed keys, so it replaces them if it
                // uses the same key names.
                arguments.putAll(fragmentArguments)
            }
            val workspaceModalFragment = WorkspaceModalFragment()
            workspaceModalFragment.arguments = arguments
            return workspaceModalFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.workspace_modal_fragment, container, false)

        val childFragment: Fragment?
        if (savedInstanceState == null) {
            val childFragmentClassName = requireArguments().getString("ChildFragmentClassName")
            childFragment = childFragmentClassName?.let {
                val fragment = Fragment.instantiate(requireContext(), it)
                childFragmentManager.beginTransaction()
                        .add(R.id.content, fragment)
                        .commit()
                fragment
            }
        } else {
            // This assumes the restored child is in R.id.content; if it is not, the !! throws.
            childFragment = childFragmentManager.findFragmentById(R.id.content)!!
        }

        // The child receives every argument of this modal, including the internal keys such as
        // "ChildFragmentClassName".
        if (arguments != null) {
            if (childFragment?.arguments != null) {
                childFragment.arguments?.putAll(arguments)
            } else {
                childFragment?.arguments = arguments
            }
        }

        animateUpDown = requireArguments().getBoolean("AnimateUpDown", true)

        if (childFragment is IWorkspaceModalFragment) {
            val showToolbar = requireArguments().getBoolean("ShowToolbar", false)
            if (showToolbar) {
                val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
                childFragment.initializeToolbar(toolbar)
            }
        } else {
            rootView.findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        }

        return rootView
    }
}

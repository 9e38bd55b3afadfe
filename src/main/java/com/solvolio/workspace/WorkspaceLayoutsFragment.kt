/*
 * Shows a modal that holds one child screen at a time, either the saved-layouts list or the
 * recently-closed list, and animates each swap. It also lets the user save the current workspace
 * as a named layout through a dialog. The toolbar's enabled flag works as a shared lock: back
 * taps, menu clicks and animation start turn it off, while animation end, save, cancel and dialog
 * cancel turn it back on, so taps during a transition are ignored. The overridden interface
 * methods let other code close the modal, go back, retitle the toolbar or switch to the recent
 * list. Closing is handed up to a parent fragment that implements IWorkspaceParentFragment.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager

class WorkspaceLayoutsFragment : WorkspaceAnimationFragment(), IWorkspaceLayoutParentFragment {
    private lateinit var fragmentTitle: String
    private lateinit var toolbar: Toolbar
    private lateinit var newWorkspaceLayoutEditText: EditText

    /**
     * Saves the current workspace under the typed name, unlocks the toolbar that the menu click
     * disabled, then closes the whole modal. The edit text is assigned in createWorkspaceLayout
     * before the dialog is shown, so it is initialized by the time this runs.
     */
    private val saveLayout = DialogInterface.OnClickListener { _, _ ->
        WorkspaceLayoutsManager.saveWorkspaceAsLayout(
            WorkspaceManager.currentWorkspace,
            newWorkspaceLayoutEditText.text.toString()
        )
        toolbar.isEnabled = true
        close()
    }


    /**
     * Only unlocks the toolbar; the dialog dismisses itself and the current screen stays.
     */
    private val cancel = DialogInterface.OnClickListener { _, _ ->
        toolbar.isEnabled = true
    }
    /**
     * Starts on saved layouts; goToPreviousScreen and the fade-or-slide choice in replaceFragment
     * both read this field.
     */
    private var displayMode = DisplayMode.SAVED_LAYOUTS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.workspace_layout, container, false)
        toolbar = root.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The first tap disables the toolbar, so further taps before the transition ends
                // do nothing.
                if (toolbar.isEnabled) {
                    toolbar.isEnabled = false
                    goToPreviousScreen()
                }
            }
        });
        // A missing argument gives an empty title instead of null.
        fragmentTitle = requireArguments().getString("FragmentTitle").orEmpty()
        setUpToolbar(fragmentTitle)
        // The container is still empty here, so this first screen fades in rather than slides.
        goToScreen(displayMode)
        return root
    }

    override fun closeModal() {
        close()
    }

    override fun goToPrevious() {
        goToPreviousScreen()
    }

    override fun updateToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun showRecent() {
        displayMode = DisplayMode.RECENTLY_CLOSED
        goToScreen(displayMode)
    }

    /**
     * Callers update the field before passing it in, because replaceFragment reads the field, not
     * this parameter, to pick the slide direction.
     */
    private fun goToScreen(displayMode: DisplayMode) {
        when (displayMode) {
            DisplayMode.SAVED_LAYOUTS -> replaceFragment(savedFragment())
            DisplayMode.RECENTLY_CLOSED -> replaceFragment(recentFragment())
        }
    }

    private fun close() {
        val parent = parentFragment
        if (parent is IWorkspaceParentFragment) {
            parent.closeModal()
        }
    }

    /**
     * Back from the recent list returns to saved layouts; back from saved layouts leaves the
     * modal.
     */
    private fun goToPreviousScreen() {
        when (displayMode) {
            DisplayMode.SAVED_LAYOUTS -> close()
            DisplayMode.RECENTLY_CLOSED -> {
                displayMode = DisplayMode.SAVED_LAYOUTS
                goToScreen(displayMode)
            }
        }
    }

    private fun replaceFragment(fragment: WorkspaceSlideAnimationFragment) {
        val animationSet = AnimatorSet()
        // A 0-to-1 animator anchors the set so the child's real animator can be joined with with()
        // later, once it is known.
        val builder = animationSet.play(ValueAnimator.ofInt(0, 1))
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                toolbar.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                toolbar.isEnabled = true
            }
        })
        val childFragmentManager = childFragmentManager
        // Checked before the commit below, so it is true only while no child occupies the
        // container.
        val firstTime = childFragmentManager.findFragmentById(R.id.layout_fragment_container) == null
        // Building and starting the animation is deferred to the callback passed to onVisible
        // instead of running here.
        fragment.onVisible {
            // The first screen fades in; later screens slide in the direction of navigation.
            val animatorToAdd =
                when {
                    firstTime -> fragment.createEnterAnimator()
                    // Opening the recent list uses the left slide; returning to saved layouts uses
                    // the right slide.
                    displayMode == DisplayMode.RECENTLY_CLOSED -> fragment.slideLeftAnimator()
                    else -> fragment.slideRightAnimator()
                }
            builder.with(animatorToAdd)
            animationSet.start()
        }
        childFragmentManager.beginTransaction()
                .replace(R.id.layout_fragment_container, fragment)
                .commit()
    }

    private fun savedFragment(): WorkspaceSlideAnimationFragment {
        val title = getString(R.string.workspace_layout_title)
        return WorkspaceLayoutsSavedFragment.newInstance(title)
    }

    private fun recentFragment(): WorkspaceSlideAnimationFragment {
        val title = getString(R.string.workspace_layout_recent_title)
        return WorkspaceLayoutsRecentFragment.newInstance(title)
    }

    private fun setUpToolbar(title: String) {
        toolbar.title = title
        val menu = toolbar.menu
        menu.clear()
        // Clearing first keeps a repeated setup from adding the menu items twice.
        MenuInflater(context).inflate(R.menu.workspace_layout_toolbar, menu)
        toolbar.setOnMenuItemClickListener { menuItem ->
            if (toolbar.isEnabled) {
                toolbar.isEnabled = false
                // Any menu click locks the toolbar; only this item opens the dialog, whose save,
                // cancel and dismiss paths unlock it again.
                if (menuItem.itemId == R.id.add_workspace) {
                    createWorkspaceLayout()
                }
            }
            // Returning true marks the click as handled.
            true
        }
    }


    private fun createWorkspaceLayout() {
        val view = LayoutInflater.from(context).inflate(R.layout.workspace_popup, null)
        newWorkspaceLayoutEditText = view.findViewById<View>(R.id.layout_name) as EditText
        val message = context?.resources?.getString(R.string.workspace_layout_save_open_tabs)
        val dialog = AlertDialog.Builder(context).setTitle(R.string.workspace_layout_new_title).setMessage(message)
                .setView(view).setPositiveButton(R.string.workspace_layout_save, saveLayout)
                .setNegativeButton(R.string.workspace_layout_cancel, cancel).create()
        // getButton returns the button only after show(), so Save is disabled after this call.
        dialog.show()
        // Back or an outside tap cancels without calling the negative listener, so the toolbar is
        // unlocked here as well.
        dialog.setOnCancelListener { toolbar.isEnabled = true }
        val saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        saveButton.isEnabled = false
        newWorkspaceLayoutEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // Save turns on once the name has a character; typing "a" enables it and deleting
                // it disables it again. A name of only spaces still counts as non-empty.
                button.isEnabled = editable.isNotEmpty()
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String): WorkspaceLayoutsFragment {
            val args = Bundle()
            args.putString("FragmentTitle", fragmentTitle)
            val fragment = WorkspaceLayoutsFragment()
            fragment.arguments = args
            return fragment
        }

        private enum class DisplayMode {
            SAVED_LAYOUTS, RECENTLY_CLOSED
        }
    }
}

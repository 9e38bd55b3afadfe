/*
 * Base for reading-plan screens hosted inside a parent fragment that implements
 * IMainControllerFragment. Navigation, the worksheet section id and progress display are all
 * forwarded to that parent. The fragment owns a toolbar manager only when its layout contains
 * R.id.toolbar. Subclasses call showScreen to move to another screen, and they call showHomeAsUp
 * only after onViewCreated has run.
 */
package com.solvolio.commonlogos.readingplan.view

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.architecture.ToolbarManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.workspace.WorkspaceControlService

open class BaseFragment : Fragment(), ICommonView {

    @Suppress("LateinitUsage")
    private var toolbarManager: ToolbarManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A nullable lookup, so layouts without a toolbar are still accepted.
        val toolbar = view.findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            toolbarManager = ToolbarManager(toolbar, requireActivity())
        }
    }

    /**
     * Read from the parent on every access and never cached.
     */
    protected val worksheetSectionId get() = getMainFragment().getWorksheetSectionId()

    protected fun showScreen(
        screenType: ReadingPlanScreenType,
        readingPlanId: String? = null,
        readingPlanTitle: String? = null,
        sessionIndex: Int = 0,
        updateWorksheetSettings: Boolean = true
    ) {
        // updateWorksheetSettings is passed by position, while sessionIndex is passed by name.
        getMainFragment().goToScreen(
            screenType,
            readingPlanId,
            readingPlanTitle,
            updateWorksheetSettings,
            sessionIndex = sessionIndex
        )
    }

    /**
     * The message is not shown or logged. The parent switches to the ERROR screen and leaves the
     * worksheet settings unchanged.
     */
    override fun showError(msg: String) {
        Log.w("BaseFragment", "Error occurred showing Reading Plan view")
        showScreen(ReadingPlanScreenType.ERROR, updateWorksheetSettings = false)
    }

    protected fun showHomeAsUp(homeAsUp: Boolean, hasKebab: Boolean = false, navigateUp: () -> Unit) {
        // Throws if the layout had no toolbar. The second argument is always false here, where
        // DialogBaseFragment passes its useXinsteadOfBackArrow value.
        toolbarManager!!.showHomeAsUp(homeAsUp, false, hasKebab, navigateUp)
    }

    override fun progressBarVisible(visible: Boolean) {
        getMainFragment().progressBarVisible(visible)
    }

    protected fun showTabsOnScroll(view: View) {
        // Both predicates always return true.
        view.setOnTouchListener(
            WorkspaceControlService.createTouchListener(
                requireContext(),
                { true },
                { true }
            )
        )
    }

    /**
     * Throws if parentFragment is null or does not implement IMainControllerFragment. Every method
     * that reaches the parent depends on this cast.
     */
    private fun getMainFragment() =
        parentFragment as IMainControllerFragment

    protected fun getToolbarManager() = toolbarManager

    companion object
}

/*
 * Wraps a ListPopupWindow that lists HomepageAction names and runs the chosen action in this
 * object's coroutine scope. The adapter, the width and the click handler are all set once in init
 * from the same actions list, so a row position indexes straight into that list. Callers then call
 * showOnClicked to attach the menu to an anchor view. A tap on the anchor opens it, and picking a
 * row launches the action and closes the menu.
 */
package com.solvolio.commonlogos.homepage.view

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageAction
import com.solvolio.utility.android.LengthUtility
import kotlinx.coroutines.launch

/**
 * Popup menu for the view. Can be reused anywhere.
 *
 * @param actions List of [HomepageAction] to be displayed in the popup menu.
 */
class PopupMenu(val actions: List<HomepageAction>, val context: Context) : CoroutineScopeBase() {
    private val popupMenu: ListPopupWindow

    init {
        popupMenu = ListPopupWindow(context).apply {
            setAdapter(createPopupMenuAdapter(actions))
            // The content width is 180 dp converted to pixels for the current screen density.
            setContentWidth(LengthUtility.scaleDipToPx(MENU_CONTENT_WIDTH_IN_DPS))
            setOnItemClickListener(createPopupMenuItemClickListener(actions))
        }
    }

    /**
     * Replaces any click listener the anchor already had; the popup is shown on each tap, not
     * immediately.
     */
    fun showOnClicked(anchor: View) {
        popupMenu.setAnchorView(anchor)
        anchor.setOnClickListener {
            popupMenu.show()
        }
    }

    private fun createPopupMenuAdapter(actions: List<HomepageAction>): ArrayAdapter<String> {
        return object : ArrayAdapter<String>(
            context,
            R.layout.list_popup_window_item,
            android.R.id.text1,
            actions.map { homepageAction -> homepageAction.name }
        ) {
            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view = super.getView(position, convertView, parent)
                // The item layout must contain a view with android.R.id.icon, because the lookup
                // result is used without a null check.
                view.findViewById<View>(android.R.id.icon).visibility = View.GONE
                return view
            }
        }
    }

    private fun createPopupMenuItemClickListener(
        actions: List<HomepageAction>
    ): AdapterView.OnItemClickListener {
        return AdapterView.OnItemClickListener { parent, view, position, id ->
            if (view.context != null) {
                // Returns null when the position falls outside the list; that case is logged, not
                // thrown.
                val homepageAction = actions.getOrNull(position)

                if (homepageAction != null) {
                    // The action runs as a coroutine, so the menu is dismissed without waiting for
                    // it to finish.
                    launch(defaultErrorHandler) {
                        homepageAction.action.invoke()
                    }
                } else {
                    Log.e(
                        TAG,
                        "Invalid overflow item position: $position"
                    )
                }

                // Dismissed whether or not an action was found, but only when the clicked row has
                // a context.
                popupMenu.dismiss()
            }
        }
    }

    companion object {
        private const val TAG = "PopupMenu"
        private const val MENU_CONTENT_WIDTH_IN_DPS: Int = 180
    }
}

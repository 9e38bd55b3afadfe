/*
 * Shows a list of named actions in a ListPopupWindow anchored to a view, with an optional
 * checkmark column. showOnClicked sets the anchor and its click listener, and stores a selection
 * provider. Rows are bound by the custom adapter, which reads that provider each time a row is
 * drawn. A tapped row runs its callback in a coroutine of this scope, then the popup is dismissed.
 */
package com.solvolio.architecture.popup

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListPopupWindow
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.LengthUtility
import kotlinx.coroutines.launch

class PopupMenu(val actions: List<PopupAction>, val context: Context): CoroutineScopeBase() {
    companion object

    /**
     * Read again whenever a row is bound, so the checkmark follows the current value each time the
     * menu opens; null hides the column.
     */
    private var selectedIndex: (() -> Int)? = null

    private val popupMenu = ListPopupWindow(context).apply {
        setAdapter(createPopupMenuAdapter(actions))
        // 180 dip, converted to pixels for the content width.
        setContentWidth(LengthUtility.scaleDipToPx(180))
        setOnItemClickListener(createPopupMenuItemClickListener(actions))
        isModal = true
    }

    /**
     * Each call replaces the anchor, its click listener and the stored provider.
     */
    fun showOnClicked(anchor: View, selectedIndex: (() -> Int)? = null) {
        popupMenu.anchorView = anchor
        anchor.setOnClickListener {
            popupMenu.show()
        }
        this.selectedIndex = selectedIndex
    }

    private fun createPopupMenuAdapter(actions: List<PopupAction>): ArrayAdapter<String> {
        return object : ArrayAdapter<String>(
            context,
            R.layout.list_popup_window_item,
            android.R.id.text1,
            actions.map { it.name }
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return super.getView(position, convertView, parent).apply {
                    findViewById<ImageView>(android.R.id.icon)!!.apply {
                        // Without a selection provider the checkmark column is hidden entirely
                        val hideCheckmark = selectedIndex == null
                        // For example, a provider returning 2 shows the mark on row 2; other rows
                        // use INVISIBLE, not GONE, so their text stays aligned.
                        val selected = selectedIndex?.invoke() ?: -1
                        if (hideCheckmark) {
                            visibility = View.GONE
                        } else {
                            setImageResource(R.drawable.ic_checkmark)
                            visibility = if (position == selected) View.VISIBLE else View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun createPopupMenuItemClickListener(actions: List<PopupAction>): AdapterView.OnItemClickListener {
        return AdapterView.OnItemClickListener { _, view, position, _ ->
            if (view.context == null) return@OnItemClickListener
            // getOrNull turns an out-of-range position into a logged error instead of an
            // exception.
            val action = actions.getOrNull(position)
            if (action != null) {
                // The popup is dismissed below without waiting for this coroutine to finish.
                launch(defaultErrorHandler) {
                    action.action()
                }
            } else {
                Log.e("PopupMenu", "Invalid overflow item position: $position")
            }
            popupMenu.dismiss()
        }
    }
}

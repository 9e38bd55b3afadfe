/*
 * Reads its result action type from the arguments, then reloads the favorites from
 * FavoritesManager on every resume and after each delete, in FavoriteItem's natural order. Rows
 * index into that list, so taps and long presses act on the item drawn at that position. It has no
 * toolbar of its own: initializeToolbar sets up a toolbar passed in from outside, and the
 * picker-menu methods leave the menu empty.
 */
package com.solvolio.commonlogos

import com.solvolio.architecture.BackButtonLifecycleObserver
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

/**
 * The user's favorites, sorted by title: a tap opens the favorite in a worksheet or, as a worksheet-picker tab,
 * goes back with its settings; a long press deletes it.
 */
class FavoritesFragment : Fragment(), IPickerMenuItems, IWorkspaceModalFragment {

    private var resultActionType: ResultActionType? = null
    private var favorites: List<FavoriteItem> = emptyList()
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give null, so taps open a worksheet section.
        resultActionType = arguments?.getSerializable(ARG_RESULT_ACTION_TYPE) as? ResultActionType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_favorites, container, false)
        listView = view.findViewById(R.id.favorites_list)
        listView.emptyView = view.findViewById(R.id.favorites_list_empty)
        listView.adapter = FavoritesAdapter()
        viewLifecycleOwner.lifecycle.addObserver(BackButtonLifecycleObserver(activity) { ScreenNavigator.get(context)?.goBack() })
        listView.setOnItemClickListener { _, _, position, _ -> onFavoriteClicked(favorites[position]) }
        listView.setOnItemLongClickListener { _, _, position, _ ->
            confirmDelete(favorites[position])
            // Returning true consumes the long press, so no item click follows it.
            true
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so favorites added elsewhere show up.
        loadFavorites()
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        toolbar.setTitle(R.string.favorites_feature_title)
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }
    }

    // IPickerMenuItems: favorites put nothing in the picker's menu.

    override fun createOptionsMenu(menu: Menu) {
        // Leaves the menu empty while this tab is shown.
        menu.clear()
    }

    override fun optionsItemSelected(item: MenuItem): Boolean = false

    override fun updateToolbarMenu() {}

    private fun loadFavorites() {
        // sorted() uses FavoriteItem's natural ordering and gives a new list, which replaces the
        // old one before the adapter is told.
        favorites = FavoritesManager.getInstance().favorites.sorted()
        (listView.adapter as FavoritesAdapter).notifyDataSetChanged()
    }

    private fun onFavoriteClicked(favorite: FavoriteItem) {
        val navigator = ScreenNavigator.get(context) ?: return
        // The same string is either returned to the picker or opened as a worksheet section.
        val settings = favorite.appCommand.toString()
        // Only RETURN_DOCUMENT_SETTINGS returns the settings; any other type, or null, goes back
        // and opens them.
        if (resultActionType == ResultActionType.RETURN_DOCUMENT_SETTINGS) {
            navigator.goBackWithResult(settings)
        } else {
            navigator.goBack()
            CommonLogosServices.getWorkspaceManager().openWorksheetSection(settings)
        }
    }

    private fun confirmDelete(favorite: FavoriteItem) {
        AlertDialog.Builder(context)
            .setMessage(getString(R.string.favorites_delete_prompt, favorite.title))
            .setPositiveButton(R.string.delete) { _, _ ->
                FavoritesManager.getInstance().deleteItem(favorite.id)
                // Reloads from the manager so the deleted row disappears; cancelling changes
                // nothing.
                loadFavorites()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private inner class FavoritesAdapter : BaseAdapter() {
        override fun getCount(): Int = favorites.size

        override fun getItem(position: Int): Any = favorites[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses the recycled row when there is one.
            val view = convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.favorites_list_item, parent, false)
            view.findViewById<TextView>(R.id.favorites_item_title).text = favorites[position].title
            return view
        }
    }

    companion object {
        private const val ARG_RESULT_ACTION_TYPE = "FavoritesResultActionType"

        @JvmStatic
        fun newInstance(resultActionType: ResultActionType): FavoritesFragment {
            return FavoritesFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_RESULT_ACTION_TYPE, resultActionType) }
            }
        }
    }
}

/*
 * Shows the saved favorites that belong to one resource as a list and opens the one the user taps.
 * newInstance stores the resource and section ids as arguments, and onViewCreated reads them and
 * loads the matching favorites into favoriteItems. onResume then reloads that list and attaches
 * the adapter, which reads rows through count and elementAtIndex. Tapping a title turns the
 * favorite's command map into a URI, which is either shown through MainActivity or returned as the
 * activity's result.
 */
package com.solvolio.commonlogos.versepicker.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.android.ViewUtility

class ResourceFavoritesFragment : Fragment() {
    private val favoriteItems = ArrayList<FavoriteItem>()
    private lateinit var listView: ListView
    /**
     * Set to true at the end of onViewCreated and cleared by the next onResume, so the reload and
     * adapter attachment run once per created view.
     */
    private var refreshList = false
    private var resourceId: String? = null
    private var sectionId: String? = null
    private var adapter: ResourceFavoritesAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_resource_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resourceId = requireArguments().getString(ARG_RESOURCE_ID)
        sectionId = requireArguments().getString(ARG_SECTION_ID)
        listView =
            this.view?.findViewById<View>(R.id.resource_favorites_list) as ListView
        listView.itemsCanFocus = true
        listView.emptyView = this.view?.findViewById(R.id.resource_favorites_list_empty)
        // Loads only when nothing is held yet. onResume reloads anyway before the adapter is
        // attached.
        if (favoriteItems.size < 1) {
            this.refreshList()
        }
        refreshList = true
    }

    override fun onResume() {
        super.onResume()
        // The adapter is attached here rather than in onViewCreated, so the list is bound only
        // after the final reload.
        if (refreshList) {
            val favoritesAdapter = this.adapter ?: ResourceFavoritesAdapter(this.requireActivity())
            refreshList()
            listView.adapter = favoritesAdapter
            refreshList = false
        }
    }

    private fun elementAtIndex(position: Int): FavoriteItem {
        return favoriteItems[position]
    }

    private val count: Int
        get() = favoriteItems.size

    /**
     * Clears first, so entries never pile up across calls. With a null resourceId the list stays
     * empty and the list's empty view is shown.
     */
    private fun refreshList() {
        favoriteItems.clear()
        if (resourceId != null) {
            val favorites =
                FavoritesManager.getInstance().favorites
            // Keep favorites of this resource that point at a position or a reference
            val items = favorites!!.filter {
                // A favorite with a matching Id and a Position is kept. One with a matching Id but
                // neither Position nor Reference is dropped.
                resourceId == it.appCommand["Id"]
                        && (it.appCommand["Position"] != null ||
                        it.appCommand["Reference"] != null)
            }
            favoriteItems.addAll(items)
        }
    }

    /**
     * A null URI, meaning the favorite could not be turned into a resource address, shows a short
     * toast and navigates nowhere.
     */
    private fun navigateToEntry(logosResUri: LogosResUri?) {
        if (logosResUri != null) {
            val resultIntent = Intent()
            resultIntent.data = logosResUri.uri
            val activity = this.activity
            if (activity is MainActivity) {
                // The section id is passed along only when the caller supplied one.
                if (sectionId != null) {
                    activity.showRead(ReadingFeatureArguments(logosResUri.uri, sectionId!!))
                } else {
                    activity.showRead(ReadingFeatureArguments(logosResUri.uri))
                }
            } else {
                // When the host is not MainActivity, the URI goes back to the caller in the result
                // intent's data, and the host activity closes.
                requireActivity().setResult(Activity.RESULT_OK, resultIntent)
                requireActivity().finish()
            }
        } else {
            Toast.makeText(
                this.activity,
                R.string.unable_to_navigate_to_requested_resource,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Holds no data of its own; each count, item and row lookup goes back to the fragment's
     * favoriteItems.
     */
    private inner class ResourceFavoritesAdapter(
        context: Context,
        private val m_inflater:
        LayoutInflater = LayoutInflater.from(context)
    ) :
        BaseAdapter() {
        override fun getCount(): Int {
            return this@ResourceFavoritesFragment.count
        }

        override fun getItem(position: Int): Any {
            return elementAtIndex(position)
        }

        override fun getItemId(position: Int): Long {
            // The row position doubles as the id, so ids are stable only until the list is
            // reloaded.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // A new row is inflated and given a ViewHolder only when there is no recycled row;
            // recycled rows reuse the holder kept in their tag.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.resource_favorites_list_item, parent, false)
                val holder = ViewHolder()
                holder.title = convertView?.findViewById<View>(R.id.favorite_item_title) as TextView
                convertView.tag = holder
            }
            val item = elementAtIndex(position)
            val holder = convertView!!.tag as ViewHolder
            holder.title?.text = item.title
            // The listener is replaced on every bind, because a recycled row may now show a
            // different favorite.
            holder.title?.setOnClickListener(OnItemRowClickListener(item))
            convertView.setOnCreateContextMenuListener(ViewUtility.EMPTY_CONTEXT_MENU_LISTENER)
            return convertView
        }

        inner class OnItemRowClickListener(private val favoriteItem: FavoriteItem) :
            View.OnClickListener {
            override fun onClick(view: View) {
                val commands = favoriteItem.appCommand
                // The favorite's stored command map, such as Id plus Position or Reference, is
                // converted into a URI string for LogosResUri to parse.
                val commandUri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(commands)
                navigateToEntry(LogosResUri.tryCreate(commandUri))
            }
        }

        private inner class ViewHolder {
            internal var title: TextView? = null
        }
    }

    companion object {
        private const val ARG_RESOURCE_ID = "ResourceId"
        private const val ARG_SECTION_ID = "SectionId"
        /**
         * sectionId may be null; it is stored as null and read back as null in onViewCreated.
         */
        fun newInstance(resourceId: String, sectionId: String?): ResourceFavoritesFragment {
            val args = Bundle()
            args.putString(ARG_RESOURCE_ID, resourceId)
            args.putString(ARG_SECTION_ID, sectionId)
            val fragment = ResourceFavoritesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

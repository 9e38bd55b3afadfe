/*
 * Shows a list of groups as selectable rows. Each row has an avatar, a name, a subtitle built from
 * the group kind and member count, and a checkmark on the selected group. The selection lives in
 * selectedGroupId rather than in the rows. A row click moves it, refreshes the old and new rows,
 * and tells the ISharingView to read with a group, while readByMyself clears it. setItems replaces
 * the list wholesale, and selectedGroup reads the current choice back out of it.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.android.volley.toolbox.Volley
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.GroupItemBinding
import com.solvolio.commonlogos.readingplan.viewinterface.ISharingView
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.documents.contracts.accounts.GroupUtilities
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.BitmapLruCache

class GroupsViewAdapter(
        val view: ISharingView,
        var selectedGroupId: Int
) : RecyclerView.Adapter<GroupsViewAdapter.ViewHolder>() {

    /**
     * Starts empty, so the adapter shows no rows until setItems is called.
     */
    private var items: List<Group> = listOf()
    /**
     * Each adapter gets its own bitmap cache but shares the one request queue below; initializing
     * this field is what first creates that queue.
     */
    private val imageLoader = ImageLoader(requestQueue, BitmapLruCache())

    companion object {
        // Created lazily from the application context on first use, then shared by every
        // GroupsViewAdapter instance.
        private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(ApplicationUtility.getApplicationContext()) }
    }

    init {
        // Ids are the groups' own ids (see getItemId), so a group keeps its id across setItems calls.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Stable ids hold only if no two groups in the list share a groupId.
        return items[position].groupId.toLong()
    }

    inner class ViewHolder(val binding: GroupItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val groupAvatar: NetworkImageView = binding.groupAvatar
        private val groupName: TextView = binding.groupName
        private val groupSubtitle: TextView = binding.groupSubtitle
        private val itemCheckmark: ImageView = binding.itemCheckmark

        fun bind(group: Group) {
            groupName.text = group.name
            val kind = getString(GroupUtilities.mapGroupKindToDisplayName(group.kind))
            // memberCount serves both as the plural quantity and as the format argument, so a
            // count of 3 picks the matching plural form and puts 3 into it.
            val members = ApplicationUtility.getApplicationContext().resources.getQuantityString(R.plurals.reading_plan_groups_member_count, group.memberCount, group.memberCount)
            val subtitle = getString(R.string.reading_plan_groups_subtitle, kind, members)
            groupSubtitle.text = subtitle

            groupAvatar.setDefaultImageResId(R.drawable.default_group_avatar)
            if (group.avatarUrl != null) {
                // The https scheme is prefixed onto the stored value, so avatarUrl is expected to
                // arrive without a scheme.
                groupAvatar.setImageUrl("https:" + group.avatarUrl, imageLoader)
            } else {
                groupAvatar.setImageUrl("", imageLoader)
            }

            // Only the row whose groupId equals selectedGroupId shows the checkmark.
            itemCheckmark.visibility = if (group.groupId == selectedGroupId) View.VISIBLE else View.GONE

            // The listener captures the group bound here, and rebinding the row replaces it.
            binding.root.setOnClickListener {
                // Only the previously checked row and the newly checked row are refreshed, so
                // their checkmarks update without rebinding the whole list.
                val previousIndex = items.indexOfFirst { it.groupId == selectedGroupId }
                selectedGroupId = group.groupId
                notifyItemChanged(previousIndex)

                val newIndex = items.indexOfFirst { it.groupId == selectedGroupId }
                notifyItemChanged(newIndex)

                view.readWithGroup()
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = GroupItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)

    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = items[position]
        holder.bind(group)
    }

    fun setItems(items: List<Group>) {
        // selectedGroupId is kept, so the checkmark reappears if the new list still holds the same
        // group.
        this.items = items
        notifyDataSetChanged()
    }

    fun readByMyself() {
        val previousIndex = items.indexOfFirst { it.groupId == selectedGroupId }
        // After this, selectedGroup() returns null unless some group's id is -1.
        selectedGroupId = -1
        notifyItemChanged(previousIndex)
    }

    fun selectedGroup(): Group? {
        // Null when no listed group matches the selection, for example before setItems or after
        // readByMyself.
        return items.firstOrNull { it.groupId == selectedGroupId }
    }

}

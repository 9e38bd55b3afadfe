/*
 * Shows prayer lists as RecyclerView rows. Each row has an icon, a title, an optional group
 * subtitle whose text the presenter supplies, a due-prayers badge, a total count and a kebab menu
 * with a delete action. setPrayerLists replaces the backing list and redraws every row, and rows
 * are bound by position from it. Each holder builds its popup once, at creation, and keeps the id
 * of the list it last bound. Delete therefore acts on whatever list the row shows when it is
 * tapped, while a row tap passes that id to clickListener.
 */
package com.solvolio.commonlogos.prayers.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.Prayers2PrayerListsItemBinding
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.isPrivate
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter

class PrayerListsAdapter(private val presenter: PrayerListsPresenter, private val clickListener: (String) -> Unit) : RecyclerView.Adapter<PrayerListsAdapter.ViewHolder>() {

    /**
     * Backs getItemCount and onBindViewHolder. setPrayerLists is the method that replaces its
     * contents and tells the adapter.
     */
    val items = mutableListOf<PrayerList>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = Prayers2PrayerListsItemBinding.inflate(LayoutInflater.from(parent.context), parent,false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    inner class ViewHolder(val binding: Prayers2PrayerListsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val icon = binding.prayerListIcon
        private val titleView = binding.prayerListTitle
        internal val subtitleView = binding.prayerListSubtitle
        private val newPrayersCount = binding.prayerListNewPrayersCount
        private val prayersCount = binding.prayerListPrayersCount
        private val kebabMenu = binding.kebabMenu

        /**
         * Stays null until the first bind. A delete tapped before then does nothing because of the
         * null-safe call.
         */
        private var boundId: String? = null

        init {
            // The delete action acts on whichever prayer list is currently bound to this holder
            val popupMenu = PopupMenu(listOf(
                    PopupAction(getString(R.string.delete)) { boundId?.apply { presenter.deletePrayerList(this) } }
            ), kebabMenu.context)
            popupMenu.showOnClicked(kebabMenu)
        }

        fun bind(prayerList: PrayerList, clickListener: (String) -> Unit) {
            binding.root.setOnClickListener { clickListener.invoke(prayerList.id) }
            // The menu is hidden for the today's-prayers list and for any list that is not
            // private. INVISIBLE rather than GONE keeps its layout space, so rows with and without
            // the menu line up.
            kebabMenu.visibility = if (prayerList.isTodaysPrayers() || !prayerList.isPrivate()) View.INVISIBLE else View.VISIBLE
            icon.setImageResource(if (prayerList.isTodaysPrayers()) R.drawable.prayers_ic_praying_indicator else R.drawable.prayers_ic_prayer_list)

            // A null, empty or whitespace-only groupId means the list has no group, so the
            // subtitle is removed from the layout.
            if (prayerList.groupId.isNullOrBlank()) {
                subtitleView.visibility = View.GONE
            } else {
                // The subtitle becomes visible at once, but its text is set only when the
                // presenter calls back with the group name.
                presenter.fetchGroupName(prayerList.groupId) { groupName -> subtitleView.text = groupName }
                subtitleView.visibility = View.VISIBLE
            }

            titleView.text = prayerList.title
            // The badge shows only for a positive count. For example, 3 due prayers shows "3",
            // while 0 hides the badge even though its text is still set.
            newPrayersCount.visibility = if (prayerList.duePrayersCount > 0) View.VISIBLE else View.GONE
            newPrayersCount.text = prayerList.duePrayersCount.toString()
            prayersCount.text = prayerList.prayersCount.toString()
            // The id is recorded last, so the popup's delete action in init targets the list shown
            // by this bind.
            boundId = prayerList.id
        }
    }

    fun setPrayerLists(prayerLists: List<PrayerList>) {
        items.clear()
        items.addAll(prayerLists)
        // Every row is rebound, including group-name fetches, with no per-item change animations.
        notifyDataSetChanged()
    }
}

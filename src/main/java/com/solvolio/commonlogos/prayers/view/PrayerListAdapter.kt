/*
 * Shows a list of prayers in a RecyclerView, where each row's controls depend on whether the
 * adapter was built for today's prayers list. setPrayers replaces the backing list and redraws
 * every row. onBindViewHolder hands each prayer and the row click callback to ViewHolder.bind.
 * bind sets the row's indicators and builds its popup menu. Menu and button actions call the
 * presenter to answer, pray or delete, and only do so when both the prayer id and its list id are
 * non-null.
 */
package com.solvolio.commonlogos.prayers.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.prayersapi.models.PrayerStatus
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.Prayers2PrayerListItemBinding
import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.isAnswered
import com.solvolio.commonlogos.prayers.model.isDuePrayer
import com.solvolio.commonlogos.prayers.model.isEditable
import com.solvolio.commonlogos.prayers.model.isNewPrayer
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter
import com.solvolio.utility.android.ContextUtility

class PrayerListAdapter(
    val presenter: PrayerListPresenter,
    private val prayerListId: String,
    private val clickListener: (id: String, prayerListId: String) -> kotlin.Unit
) : RecyclerView.Adapter<PrayerListAdapter.ViewHolder>() {
    /**
     * Computed once at construction, so every row uses the same mode; showing a different list id
     * needs a new adapter.
     */
    private val isTodaysPrayers: Boolean = isTodaysPrayers(prayerListId)
    private val itemList: MutableList<Prayer> = mutableListOf()

    /**
     * Returns the backing list itself as a read-only List, so it reflects later setPrayers calls.
     */
    val items: List<Prayer> get() = itemList

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        val binding = Prayers2PrayerListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.bind(itemList[position], clickListener)
    }

    fun setPrayers(
        prayers: List<Prayer>
    ) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not shown. An empty input clears the list.
        itemList.clear()
        itemList.addAll(prayers)
        // Rebinds every row at once, with no per-item change animations.
        notifyDataSetChanged()
    }

    /**
     * Inner so bind can read isTodaysPrayers and presenter from the adapter.
     */
    inner class ViewHolder(val prayerListItemBinding: Prayers2PrayerListItemBinding) : RecyclerView.ViewHolder(prayerListItemBinding.root) {
        private val markAsRead = prayerListItemBinding.markAsPrayedButtonImage
        private val duePrayerIndicator = prayerListItemBinding.prayerDuePrayerIndicator
        private val titleView = prayerListItemBinding.prayerTitle
        private val subtitleView = prayerListItemBinding.prayerSubtitle
        private val scheduledIcon = prayerListItemBinding.prayerScheduledIcon
        private val kebabMenu = prayerListItemBinding.kebabMenu

        fun bind(
            prayer: Prayer,
            clickListener: (id: String, prayerListId: String) -> kotlin.Unit
        ) {
            // Listeners are set again on each bind because holders are recycled for other prayers.
            prayerListItemBinding.root.setOnClickListener { clickListener(prayer.id, prayer.prayerListId) }

            // Set up mark as read / needs prayer image
            markAsRead.visibility = if (isTodaysPrayers) View.VISIBLE else View.GONE
            if (isTodaysPrayers) {
                markAsRead.setImageDrawable(getNeedsPrayerImage(prayer.needsPrayerToday))
                markAsRead.setOnClickListener { prayPrayer(prayer) }
            }

            // The scheduled icon shows only outside today's list, and only for SCHEDULED prayers.
            scheduledIcon.visibility = if (isTodaysPrayers || prayer.status != PrayerStatus.SCHEDULED) View.GONE else View.VISIBLE
            // INVISIBLE rather than GONE keeps the indicator's space, so titles line up whether or
            // not a prayer is due.
            duePrayerIndicator.visibility =
                if (isTodaysPrayers) {
                    View.GONE
                } else if (prayer.isDuePrayer()) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

            titleView.text = prayer.title
            subtitleView.visibility = if (isTodaysPrayers) View.VISIBLE else View.GONE
            if (isTodaysPrayers) {
                subtitleView.text =
                    getOwnerDescription(
                        prayer.groupId,
                        prayer.prayerOwner,
                        prayer.userName,
                        prayer.groupName
                    )
            }

            val actions = mutableListOf<PopupAction>()
            // Answer is offered for editable prayers, either in today's list or when not yet
            // answered. For example, an answered editable prayer still gets Answer in today's
            // list.
            if (prayer.isEditable() && (isTodaysPrayers || !prayer.isAnswered())) {
                actions.add(
                    PopupAction(
                        getString(R.string.prayers_answer),
                        {
                            val id = prayer.id
                            val prayerListId = prayer.prayerListId
                            if (id != null && prayerListId != null) {
                                presenter.answerPrayer(id, prayerListId)
                            }
                        }
                    )
                )
            }

            // Pray is offered only for unanswered prayers that are new or still need prayer today.
            if (!prayer.isAnswered() && (prayer.isNewPrayer() || prayer.needsPrayerToday)) {
                actions.add(PopupAction(getString(R.string.prayers_pray), { prayPrayer(prayer) }))
            }

            if (prayer.isEditable()) {
                actions.add(
                    PopupAction(
                        getString(R.string.delete),
                        {
                            val id = prayer.id
                            val prayerListId = prayer.prayerListId
                            if (id != null && prayerListId != null) {
                                presenter.deletePrayerRequested(id, prayerListId)
                            }
                        }
                    )
                )
            }

            // A new menu is built on every bind so its actions match the prayer currently shown in
            // this holder.
            PopupMenu(actions, kebabMenu.context).showOnClicked(kebabMenu)
            kebabMenu.visibility = if (actions.isEmpty()) {
                // Menu will show nothing. Use invisible instead of gone to maintain spacing
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }

        /**
         * bind passes prayer.prayerOwner as isPrayerOwner and prayer.userName as prayerOwner.
         * Example: with a groupId, a null user name and group name "Family", the result is the
         * group description filled with the unknown-user string and "Family". Without a group, an
         * owner gets the private string; anyone else gets the user name, which may be null.
         */
        private fun getOwnerDescription(
            groupId: String?,
            isPrayerOwner: Boolean,
            prayerOwner: String?,
            groupName: String?
        ): String? {
            return if (groupId != null) {
                getString(
                    R.string.prayers_group_prayer_description,
                    prayerOwner ?: getString(R.string.prayers_unknown_user),
                    if (groupName != null) {
                        groupName
                    } else {
                        getString(R.string.prayers_unknown_group)
                    }
                )
            } else if (isPrayerOwner) {
                getString(R.string.prayers_private)
            } else {
                prayerOwner
            }
        }

        /**
         * The unchecked image comes from a theme attribute and the checked one from a fixed
         * drawable. The !! throws if that drawable cannot be loaded.
         */
        private fun getNeedsPrayerImage(needsPrayerToday: Boolean): Drawable {
            with(prayerListItemBinding.root) {
                return if (needsPrayerToday) {
                    ContextUtility.obtainStyledDrawable(context, R.attr.prayerIndicatorUnchecked)
                } else {
                    ContextCompat.getDrawable(context, R.drawable.prayers_ic_checked)!!
                }
            }
        }

        /**
         * When either id is null, the tap does nothing and nothing is reported.
         */
        private fun prayPrayer(prayer: Prayer) {
            val id = prayer.id
            val prayerListId = prayer.prayerListId
            if (id != null && prayerListId != null) {
                presenter.prayPrayer(id, prayerListId)
            }
        }
    }
}

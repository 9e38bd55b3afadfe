/*
 * Turns each completed reading session into a row that shows its description and read state, and
 * sends row taps and checkbox clicks to the presenter. The fragment replaces the whole list
 * through completedSessionItems, which rebinds every row. Stable ids come from each session's
 * sessionIndex. Because holders are reused across sessions, each bind first clears the listeners
 * left by the previous session.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanSessionItemBinding
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.CompletedSessionsPresenter
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility

/**
 * [RecyclerView.Adapter] that can display a [ReadingSessionItem]
 */
public class CompletedSessionsRecyclerViewAdapter(val presenter: CompletedSessionsPresenter) :
    RecyclerView.Adapter<CompletedSessionsRecyclerViewAdapter.ItemViewHolder>() {

    /**
     * Any assignment, even of an equal list, redraws every row.
     */
    public var completedSessionItems = emptyList<ReadingSessionItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Row ids are the sessionIndex values from getItemId, so two items sharing an index would
        // also share an id.
        setHasStableIds(true)
    }

    override public fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {

        return ItemViewHolder(
            ReadingPlanReadingPlanSessionItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override public fun getItemCount(): Int {
        return completedSessionItems.size
    }

    override fun getItemId(position: Int): Long {
        return completedSessionItems[position].sessionIndex.toLong()
    }

    override public fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(completedSessionItems[position])
    }

    public inner class ItemViewHolder(val binding: ReadingPlanReadingPlanSessionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val description: TextView
        private val dueDate: TextView
        private val dueIcon: ImageView
        val readCheckBox: CheckBox

        init {
            description = binding.description
            dueDate = binding.dueDate
            dueIcon = binding.dueIcon
            readCheckBox = binding.itemCheckbox
        }

        fun bind(readingSessionItem: ReadingSessionItem) {
            val readingPlanSessionInfo = readingSessionItem.sessionInfo

            // A reused holder could still carry the previous session's listeners. Clearing them
            // also leaves the row unclickable when no reading has a resource id.
            binding.root.setOnClickListener(null)
            readCheckBox.setOnClickListener(null)

            var descriptionString = ""

            // Use title if available
            var sessionTitle: String? = readingPlanSessionInfo.title
            // With title "Day 1" and readings titled A and B, the text is "Day 1 (A; B)". With no
            // title it is "A; B", and with neither it stays empty.
            if (!sessionTitle.isNullOrBlank()) {
                // The trailing space separates the title from the parenthesised reading list added
                // below.
                descriptionString = sessionTitle + " "
            }

            // Show resources if available
            if (!readingPlanSessionInfo.readings.isNullOrEmpty()) {
                var prefix = ""
                var suffix = ""
                var separator = "; "
                if (!descriptionString.isEmpty()) {
                    prefix = "("
                    suffix = ")"
                }

                val readingPlanReadingInfos: List<ReadingInfo> =
                    readingPlanSessionInfo.readings

                descriptionString += readingPlanReadingInfos
                    .map { readingInfo ->
                        ReadingInfoUtility
                            .titleForSession(readingInfo)
                    }
                    .joinToString(separator, prefix, suffix)
            }

            description.text = descriptionString

            // Due date and icon are hidden for every row in this list.
            dueDate.visibility = View.GONE
            dueIcon.visibility = View.GONE

            readCheckBox.isChecked = readingSessionItem.isRead

            // Find the first readingInfo which has a resource ID to use for the resourceClick taps
            val resourceClickReadingInfo =
                readingSessionItem.sessionInfo.readings
                    .firstOrNull { readingInfo: ReadingInfo ->
                        readingInfo.resourceId != null
                    }

            // Only the first reading with a non-null resourceId is opened by a row tap.
            if (resourceClickReadingInfo != null) {
                binding.root
                    .setOnClickListener { view: View? ->
                        presenter
                            .showSession(
                                readingSessionItem,
                                resourceClickReadingInfo.resourceId
                            )
                    }
            }

            // By the time the click fires, isChecked already holds the toggled value, so the
            // presenter receives the new read state.
            readCheckBox.setOnClickListener {
                presenter.markAsRead(readingSessionItem, readCheckBox.isChecked)
            }
        }
    }

}

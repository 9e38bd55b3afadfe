/*
 * Feeds a RecyclerView with one header row for the plan summary, followed by one row per remaining
 * reading session. Assigning readingPlanInfo installs a RecyclerViewHeaderHelper over its
 * remainingSessionItems and refreshes the whole list. The helper then supplies view types, count
 * and stable ids, and maps adapter positions to list indexes. Header rows bind through
 * HeaderViewHolder and session rows through ItemViewHolder, and both pass taps to the shared
 * ReadingPlanPresenter.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanSessionItemBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanTopBinding
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.RecyclerViewHeaderHelper
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.utility.android.ContextUtility

import java.util.Date

class ReadingPlanRecyclerViewAdapter(val presenter: ReadingPlanPresenter)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The helper reads remainingSessionItems through a lambda over the object captured here.
     * Setting null keeps the old helper but makes onBindViewHolder skip binding.
     */
    var readingPlanInfo: ReadingPlanInfo? = null
        set(value) {
            field = value
            value?.let {
                headerHelper = RecyclerViewHeaderHelper(isHeader = true,
                    items = { it.remainingSessionItems })
            }
            // Redraws every row, header included, after each assignment, even when the same object
            // is set again.
            notifyDataSetChanged()
        }
    private var headerHelper = RecyclerViewHeaderHelper.DEFAULT

    init {
        // Stable ids come from the helper's getItemId, which lets RecyclerView keep views matched
        // to items across notifyDataSetChanged.
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int) = headerHelper.getItemViewType(position)
    override fun getItemCount() = headerHelper.getItemCount()
    override fun getItemId(position: Int) = headerHelper.getItemId(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (headerHelper.isHeader(viewType)){
            val binding = ReadingPlanReadingPlanTopBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            HeaderViewHolder(binding, presenter)
        }
        else{
            val binding = ReadingPlanReadingPlanSessionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        readingPlanInfo?.let {
            if (holder is HeaderViewHolder)
                holder.bind(it)
            else if (holder is ItemViewHolder)
                // listPosition turns the adapter position into an index into
                // remainingSessionItems, allowing for the header row above it.
                holder.bind(
                    readingSessionItem = it.remainingSessionItems[headerHelper.listPosition(position)],
                    scheduled = it.readingPlan.isScheduled
                )
        }
    }
    /**
     * Inner so that its click handlers can reach the adapter's presenter and current
     * readingPlanInfo.
     */
    inner class ItemViewHolder(val binding: ReadingPlanReadingPlanSessionItemBinding)
        : RecyclerView.ViewHolder(binding.root){
        val readCheckBox: CheckBox = binding.itemCheckbox
        private val description: TextView = binding.description
        private val dueDate: TextView = binding.dueDate
        private val dueIcon: ImageView = binding.dueIcon

        fun bind(readingSessionItem: ReadingSessionItem, scheduled: Boolean)
        {
            val sessionInfo = readingSessionItem.sessionInfo
            // Checked against the current time only at bind, so the due colour and icon change
            // only when the row is bound again.
            val isTodayBeforeSessionStart = sessionInfo.shouldReadAfterDate(Date())
            val isAfterSessionStart = !isTodayBeforeSessionStart

            // Reset listeners from previous state (this view is recycled)
            binding.root.setOnClickListener(null)
            readCheckBox.setOnClickListener(null)

            description.text = buildString {
                if (!sessionInfo.title.isNullOrBlank()) {
                    append(sessionInfo.title)
                    append(" ")
                }
                if (!sessionInfo.readings.isNullOrEmpty()) {
                    // isNotEmpty checks the text built so far, so readings are bracketed only
                    // after a title. For example, title "Week 1" with readings A and B gives "Week
                    // 1 (A; B)", while readings alone give "A; B".
                    val brackets = if(isNotEmpty()) "(" to ")" else "" to ""
                    append(sessionInfo.readings.joinToString(prefix = brackets.first, postfix = brackets.second, separator = "; ")
                    { ReadingInfoUtility.titleForSession(it) })
                }
            }

            dueDate.visibility = if (scheduled) View.VISIBLE else View.GONE
            dueDate.text = sessionInfo.friendlyDate()
            dueDate.setTextColor(
                if (isAfterSessionStart) ContextCompat.getColor(dueDate.context, R.color.blue_medium)
                else ContextUtility.obtainStyledColorAttribute(dueDate.context, R.attr.textColorTertiary)
            )
            // The due icon needs both a scheduled plan and a session that has started.
            dueIcon.visibility = if (scheduled && isAfterSessionStart) View.VISIBLE else View.GONE

            readCheckBox.isChecked = readingSessionItem.isRead

            binding.root.setOnClickListener {
                presenter.showSession(readingSessionItem, readingPlanInfo?.resourceInfo?.resourceId)
            }

            readCheckBox.setOnClickListener {
                // The checkbox has already toggled when its click listener runs, so isChecked is
                // the new state sent to the presenter.
                presenter.markAsRead(readingSessionItem, readCheckBox.isChecked)
            }
        }
    }
}

/*
 * Shows a new reading plan as a RecyclerView list. The list has one header row bound to the whole
 * NewReadingPlanViewModel, then either a progress bar row or one row per entry in
 * viewModel.sessionItems. RecyclerViewHeaderHelper handles positions, view types, counts and ids,
 * and the adapter only inflates and binds. Nothing here observes the view model, so changes appear
 * only after the adapter is notified.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanTopBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanSessionItemBinding
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.RecyclerViewHeaderHelper
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.documents.contracts.readingplan.SessionInfo

class NewReadingPlanRecyclerViewAdapter(val presenter: NewReadingPlanPresenter,
                                        val viewModel: NewReadingPlanViewModel):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The lambda is called each time it is used, so the helper sees the current sessionItems list
     * rather than a copy taken at construction.
     */
    private var headerHelper = RecyclerViewHeaderHelper(true) { viewModel.sessionItems }

    init {
        // Ids come from headerHelper.getItemId. RecyclerView only lets this flag change while the
        // adapter has no observers, which is why it is set in init.
        setHasStableIds(true)
    }

    fun showProgressBar(show: Boolean) {
        headerHelper.showProgressBar = show
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header is chosen by view type, but the choice between a progress bar row and a
        // session row depends on the flag at the moment the holder is created, not on viewType.
        if(headerHelper.isHeader(viewType))  {
            return HeaderViewHolder(ReadingPlanNewReadingPlanTopBinding.inflate(LayoutInflater.from(parent.context), parent, false), presenter)
        } else if (headerHelper.showProgressBar) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.reading_plan_list_progress_bar_item, parent, false)
            return ProgressBarViewHolder(view)
        } else {
            return ItemViewHolder(ReadingPlanReadingPlanSessionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return headerHelper.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return headerHelper.getItemCount()
    }

    override fun getItemId(position: Int): Long {
        return headerHelper.getItemId(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is HeaderViewHolder -> holder.bind(viewModel)
            is ItemViewHolder -> holder.bind(viewModel.sessionItems[headerHelper.listPosition(position)] as SessionInfo)

        }
    }

    /**
     * This is an inner class so bind can read the adapter's viewModel schedule.
     */
    inner class ItemViewHolder(val binding: ReadingPlanReadingPlanSessionItemBinding):
            RecyclerView.ViewHolder(binding.root) {
        private val readCheckBox: CheckBox = binding.itemCheckbox;
        private val description: TextView = binding.description;
        private val dueDate: TextView = binding.dueDate;
        private val rightArrow: ImageView = binding.rightArrow;
        private val dueIcon: ImageView = binding.dueIcon

        fun bind(sessionInfo: SessionInfo) {
            // These three views are hidden on every bind, and nothing here shows them again.
            readCheckBox.visibility = View.GONE
            rightArrow.visibility = View.GONE
            dueIcon.visibility = View.GONE
            var title = ""
            if (!sessionInfo.title.isNullOrBlank()) {
                title = sessionInfo.title + " "
            }

            if (!sessionInfo.readings.isNullOrEmpty()) {
                // For example, title "Week 1" with readings A and B gives "Week 1 (A; B)". A null
                // or blank title gives "A; B". No readings leaves "Week 1 " with its trailing
                // space.
                val (prefix, postfix) = if (title.isNotEmpty()) {
                    Pair("(", ")")
                } else {
                    Pair("", "")
                }
                title += sessionInfo.readings!!.map { reading ->
                    "${ReadingInfoUtility.titleForSession(reading)}" }
                        .joinToString(separator = "; ", prefix = prefix, postfix = postfix)
            }
            description.text = title
            // The date text is still set when the schedule is unscheduled; the view is only
            // hidden.
            dueDate.visibility = if(viewModel.schedule.unscheduled) View.GONE else View.VISIBLE
            dueDate.text = sessionInfo.friendlyDate()
        }
    }
}

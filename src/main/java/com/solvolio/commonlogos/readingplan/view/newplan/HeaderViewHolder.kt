/*
 * Binds a NewReadingPlanViewModel to the top form of the new reading plan screen: title, book,
 * template plan, schedule, sharing, start date and session count. Edits flow back in two ways.
 * Title text and a user-edited flag are written straight into the model, while each touch target
 * hands the choice off to the NewReadingPlanPresenter. bind both fills the views from the model
 * and attaches the listeners, so it must run again after the model changes for the form to reflect
 * those changes.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.databinding.ReadingPlanNewReadingPlanTopBinding
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.utility.FriendlyDateRenderer

class HeaderViewHolder(
        val binding: ReadingPlanNewReadingPlanTopBinding,
        presenter: NewReadingPlanPresenter) :
        RecyclerView.ViewHolder(binding.root) {

    private val titleView: EditText = binding.title
    val presenter: NewReadingPlanPresenter = presenter
    private val bookView: TextView = binding.book
    private val bookTouchTarget: View = binding.bookTouchTarget
    private val planView: TextView = binding.plan
    private val planTouchTarget: View = binding.planTouchTarget
    private val scheduleView: TextView = binding.schedule
    private val scheduleTouchTarget: View = binding.scheduleTouchTarget
    private val sharingView: TextView = binding.sharing
    private val sharingTouchTarget: View = binding.sharingTouchTarget
    private val startDateView: TextView = binding.startDate
    private val startDateTouchTarget: View = binding.startDateTouchTarget
    private val planControlGroup: Group = binding.templatePlanGroup
    private val startDateControlGroup: Group = binding.startDateGroup
    private val sessionsCount: TextView = binding.readingSessionsCount

    fun bind(model: NewReadingPlanViewModel) {
        titleView.setText(model.title)
        titleView.clearFocus()

        // Text changes are written back into model.title, so later binds read the edited title
        // from the model.
        titleView.ifChanges {
            model.title = it
        }

        // Any key other than Tab counts as the user editing the title
        titleView.setOnKeyListener { v, keyCode, event ->
            model.titleEditedByUser = model.titleEditedByUser || keyCode != KeyEvent.KEYCODE_TAB
            // Returning false leaves the key unconsumed, so the EditText still handles it;
            // titleEditedByUser stays true once set.
            false
        }

        bookTouchTarget.setOnClickListener {
            presenter.selectResource()
        }

        sharingTouchTarget.setOnClickListener {
            presenter.changeSharing()
        }

        val prefix = getString(R.string.reading_plan_settings_prefix)
        val spannableBuilder = SpannableStringBuilder(prefix)
        spannableBuilder.append(' ')
        // A null groupId means reading alone; otherwise the group name is shown, with a generic
        // label as fallback when the name is null.
        if(model.sharing.groupId == null) {
            spannableBuilder.append(getString(R.string.reading_plan_by_myself))
        } else {
            spannableBuilder.append(getString(R.string.document_shared_with, model.sharing.groupName ?: getString(R.string.reading_plan_unidentified_group)))
        }
        sharingView.setText(spannableBuilder)

        // Visible only when a resource is chosen and it is a Bible; a null resourceInfo makes the
        // comparison false.
        planControlGroup.visibility =
                if (model.resourceInfo?.let { IResourceInfoUtility.isBible(it) } == true) View.VISIBLE else View.GONE
        startDateControlGroup.visibility =
                if (model.schedule.unscheduled) View.GONE else View.VISIBLE

        // With no resource chosen this block is skipped, so book, plan, schedule and session count
        // are not set, and the plan and schedule targets get no new listener in this bind.
        model.resourceInfo?.let { resourceInfo ->
            bookView.text = resourceInfo.title
            planView.text = model.planTemplate?.title

            planTouchTarget.setOnClickListener {
                // Passes the resource captured at bind time, not one read when the click happens.
                val resourceOperationIdentifier = resourceInfo.resourceId
                presenter.selectTemplatePlan(resourceOperationIdentifier)
            }

            // Unscheduled plans read as going at your own pace; anything else is labelled as a
            // custom schedule.
            scheduleView.setText(when(model.schedule.unscheduled) {
                true -> R.string.reading_plan_at_your_own_pace
                else -> R.string.reading_plan_schedule_custom
            })

            scheduleTouchTarget.setOnClickListener() {
                presenter.changeSchedule()
            }

            val count = model.sessionItems.count()
            // Five sessions show as 5; zero shows an empty label rather than 0.
            sessionsCount.text = if(count > 0) count.toString() else ""
        }

        // Rendered even when the schedule is unscheduled and the start date group is hidden.
        startDateView.text = FriendlyDateRenderer.renderFriendlyDate(model.startDate)

        startDateTouchTarget.setOnClickListener {
            presenter.selectStartDate()
        }
    }
}

/*
 * Fills the summary row at the top of a reading plan list from one ReadingPlanInfo: cover, titles,
 * an optional shared-group block with its avatar, the next reading with its button, and progress
 * figures. bind is the only entry point and can run many times on the same holder as RecyclerView
 * recycles it. For that reason the group block, the next-reading button and the completed link
 * have their visibility set on every call. Taps go to ReadingPlanPresenter, which opens the group
 * app, the first remaining session or the list of completed sessions.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.android.volley.toolbox.Volley
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlanTopBinding
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanPresenter
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.BitmapLruCache

/**
 * Binds the plan summary header row. All holders share one Volley request queue; each holder
 * creates its own bitmap cache, used only for the group avatar.
 */
class HeaderViewHolder(val binding: ReadingPlanReadingPlanTopBinding,
                       val presenter: ReadingPlanPresenter)
                        : RecyclerView.ViewHolder(binding.root)
{
    private val coverImageView: CoverImageView = binding.coverImage
    private val readingPlanTitleView: TextView = binding.readingPlanTitle
    private val resourceTitleView: TextView = binding.resourceTitle
    private val sharedGroupView: ConstraintLayout = binding.shareGroup
    private val groupAvatarView: NetworkImageView = binding.groupAvatar
    private val groupNameView: TextView = binding.groupName
    private val nextReadingView: TextView = binding.nextReading
    private val nextReadingButton: Button = binding.nextReadingButton
    private val sessionsCompleted: TextView = binding.progressSessionsCompleted
    private val seeCompleted: TextView = binding.seeCompleted
    private val progressBar: ProgressBar = binding.progressBar
    private val sessionsRemainingCount: TextView = binding.readingSessionsRemainingCount

    //for group avatars
    companion object
    {
        // Created on first access and then kept for the life of the process, so every header
        // holder sends its avatar requests through this one queue.
        private val requestQueue: RequestQueue by lazy {
            Volley.newRequestQueue(ApplicationUtility.getApplicationContext())
        }
    }
    private val imageLoader =  ImageLoader(requestQueue, BitmapLruCache())

    fun bind(readingPlanInfo: ReadingPlanInfo)
    {
        // bind cover image
        coverImageView.setResourceAsync(readingPlanInfo.resourceInfo)

        readingPlanTitleView.text = readingPlanInfo.title
        resourceTitleView.text = readingPlanInfo.resourceInfo?.title

        // A group is shown only when the plan has a non-blank groupId; null, empty and
        // whitespace-only ids all hide the block, even if group data is present.
        val showGroup = !readingPlanInfo.readingPlan.groupId.isNullOrBlank()

        sharedGroupView.visibility = if (showGroup) View.VISIBLE else View.GONE

        if (showGroup)
        {
            sharedGroupView.setOnClickListener{
                presenter.openLansavioApp()
            }

            groupNameView.text = readingPlanInfo.group?.name

            // The default image is set before any URL, so it shows while loading and whenever no
            // URL is given.
            groupAvatarView.run {
                setDefaultImageResId(R.drawable.default_group_avatar)
                // Only the scheme "https:" is prepended, so avatarUrl must already begin with "//"
                // to form a full address. An empty URL makes NetworkImageView cancel any pending
                // request and show the default avatar, which also replaces an avatar left from an
                // earlier bind.
                if(readingPlanInfo.group?.avatarUrl !=null)
                    setImageUrl("https:${readingPlanInfo.group?.avatarUrl}",imageLoader)
                else
                    setImageUrl("",imageLoader)
            }
        }

        // A completed plan replaces the next-reading text and hides the button; otherwise the text
        // and button depend on nextReadingInfo.
        val doneReading = readingPlanInfo.readingPlanSummary.isPlanCompleted

        if(doneReading)
        {
            nextReadingView.text = getString(R.string.reading_plan_all_readings_completed)
        }
        else
        {
            // The label comes from nextReadingInfo, but the button opens the first item of
            // remainingSessionItems, rebuilt as a ReadingSessionItem carrying the plan's id and
            // title.
            readingPlanInfo.nextReadingInfo?.let { nextReadingInfo ->
                nextReadingView.text = ReadingInfoUtility.titleForSession(nextReadingInfo)

                nextReadingButton.setOnClickListener {
                    TrackerUtility.sendEvent(
                        "Reading Plans",
                        "Read"
                    )
                    // If remainingSessionItems is empty, a tap only sends the tracking event.
                    readingPlanInfo.remainingSessionItems.firstOrNull()?.let { firstSession ->
                        presenter.showSession(
                            ReadingSessionItem(
                                sessionInfo = firstSession.sessionInfo,
                                sessionIndex = firstSession.sessionIndex,
                                readingPlanId = readingPlanInfo.readingPlan.readingPlanId,
                                readingPlanTitle = readingPlanInfo.readingPlan.title,
                                isRead = firstSession.isRead
                            ),
                            readingPlanInfo.resourceInfo?.resourceId
                        )
                    }
                }
            }
        }
        nextReadingButton.visibility = if (doneReading) View.GONE else View.VISIBLE

        sessionsCompleted.text = getString(
            R.string.reading_plan_sessions_complete,
            readingPlanInfo.readingPlanSummary.readSessionCount,
            readingPlanInfo.readingPlanSummary.totalSessionCount
        )
        // The link to completed sessions is hidden while currentSessionIndex is 0.
        seeCompleted.visibility = if (readingPlanInfo.readingPlanSummary.currentSessionIndex == 0)
            View.GONE else View.VISIBLE

        seeCompleted.setOnClickListener{
            presenter.showCompletedSessions()
        }

        // max is set before progress because ProgressBar clamps progress to the current max; for
        // example, 3 read of 10 fills 30 percent.
        progressBar.max = readingPlanInfo.readingPlanSummary.totalSessionCount
        progressBar.progress = readingPlanInfo.readingPlanSummary.readSessionCount
        sessionsRemainingCount.text = readingPlanInfo.readingPlanSummary.remainingSessionCount.toString()
    }
}

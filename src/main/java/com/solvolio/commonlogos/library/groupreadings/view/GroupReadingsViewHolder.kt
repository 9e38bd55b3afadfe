/*
 * Fills one group-reading row from a GroupReadingInfo and sends taps on the row to the item's
 * mainAction. bind overwrites every field on each call, because a recycled holder still shows the
 * previous item's text, image and click handler. Missing values become empty text, so old values
 * are cleared rather than left in place. Avatars load through the adapter's shared ImageLoader.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.ReadingPlanGroupReadingsItemBinding
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.utility.FriendlyDateRenderer

internal class GroupReadingsViewHolder(
    val binding: ReadingPlanGroupReadingsItemBinding,
    val imageLoader: ImageLoader
) : RecyclerView.ViewHolder(binding.root) {
    private val readingPlanTitleText = binding.readingPlanTitle
    private val invitedGroupTitle: TextView = binding.invitedGroupTitle
    private val lastModification: TextView = binding.lastModificationTime

    private val invitedByIcon = binding.invitedByIcon
    private val invitedByPersonName = binding.invitedByPersonName
    private val collaboratorCount = binding.collaboratorCount

    fun bind(plan: GroupReadingInfo) {
        readingPlanTitleText.text = plan.readingPlanTitle
        // A missing group name shows the error string, not a blank title.
        invitedGroupTitle.text = plan.groupName ?: getString(R.string.error)
        lastModification.text = plan.modifiedDate?.run { FriendlyDateRenderer.renderFriendlyDate(this) }.orEmpty()
        invitedByPersonName.text = plan.creatorName?.let {
            getString(R.string.group_readings_item_by_creator, it)
        }.orEmpty()
        // The default avatar is set before the URL, so it shows while the image loads and when no
        // URL is given.
        invitedByIcon.setDefaultImageResId(R.drawable.default_group_avatar)
        if (plan.creatorAvatarUrl != null) {
            invitedByIcon.setImageUrl(plan.creatorAvatarUrl, imageLoader)
        } else {
            // Clear out any image already set.
            invitedByIcon.setImageUrl("", imageLoader)
        }
        collaboratorCount.text = plan.collaboratorCount
            ?.let { getString(R.string.group_readings_item_users_count, it) }
            .orEmpty()
        // The listener is replaced on each bind, so a recycled row runs the current item's action.
        binding.root.setOnClickListener {
            plan.mainAction.invoke()
        }
    }
}

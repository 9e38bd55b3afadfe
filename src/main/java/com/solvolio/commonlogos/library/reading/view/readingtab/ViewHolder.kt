/*
 * Binds one reading-plan list row: linkWith caches the row's views from a generated binding, and
 * bind fills them from a ReadingPlansListItemInfo and wires the row click and kebab popup.
 * linkWith must run before any bind, because every view field is lateinit. Group avatars load
 * through Volley using one request queue for every holder, while each holder has its own image
 * cache.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.android.volley.toolbox.Volley
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemBinding
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.BitmapLruCache

/**
 * A holder is reused across plans, so bind overwrites each view it touches.
 */
class ViewHolder : CoroutineScopeBase() {

    private lateinit var container: View
    private lateinit var coverImageView: CoverImageView
    private lateinit var dueIcon: ImageView
    private lateinit var dueText: TextView
    private lateinit var readingPlanTitleText: TextView
    private lateinit var readingProgressBar: ProgressBar
    private lateinit var readingProgressText: TextView
    private lateinit var sharedGroupIcon: NetworkImageView
    private lateinit var sharedGroupTitle: TextView
    private lateinit var kebabMenu: ImageView

    /**
     * Built with a fresh BitmapLruCache per holder, so cached avatars are not shared between rows.
     */
    private val imageLoader: ImageLoader

    private val requestQueue = sharedRequestQueue

    init {
        imageLoader = ImageLoader(requestQueue, BitmapLruCache())
    }

    companion object {
        // One queue serves every row, so its dispatcher threads are started only once.
        private val sharedRequestQueue by lazy {
            Volley.newRequestQueue(ApplicationUtility.getApplicationContext())
        }
    }

    fun linkWith(binding: ReadingPlanReadingPlansListItemBinding) {
        container = binding.root
        // Storing the holder as the root's tag lets code that only has the row view get this
        // holder back.
        binding.root.tag = this
        coverImageView = binding.coverImage
        dueIcon = binding.dueIcon
        dueText = binding.dueText
        readingPlanTitleText = binding.readingPlanTitle
        readingProgressBar = binding.readingProgressBar
        readingProgressText = binding.readingProgressText
        sharedGroupIcon = binding.sharedGroupIcon
        sharedGroupTitle = binding.sharedGroupTitle
        kebabMenu = binding.kebabMenu
    }

    fun bind(plan: ReadingPlansListItemInfo) {
        // The due icon and text appear or disappear together.
        dueIcon.isVisible = plan.due
        dueText.isVisible = plan.due
        readingPlanTitleText.text = plan.readingPlanTitle
        readingProgressBar.progress = plan.percentComplete
        readingProgressText.text = plan.percentCompleteText
        coverImageView.setResourceAsync(plan.resourceInfo)

        // The listener captures this plan, so a reused row acts on the plan bound most recently.
        container.setOnClickListener { plan.mainAction() }

        if (plan.group != null) {
            sharedGroupTitle.text = plan.group!!.name
            // The default is set before the URL so it is in place while the image loads.
            sharedGroupIcon.setDefaultImageResId(R.drawable.default_group_avatar)
            if (plan.group!!.avatarUrl != null) {
                sharedGroupIcon.setImageUrl("https:${plan.group!!.avatarUrl}", imageLoader)
            } else {
                // An empty URL loads nothing, leaving the default avatar set above.
                sharedGroupIcon.setImageUrl("", imageLoader)
            }
        }

        val popupActions = plan.popupActions
        // A new popup is built on each bind, so its actions always match the current plan.
        val menu = PopupMenu(popupActions, kebabMenu.context)
        menu.showOnClicked(kebabMenu)

        // hidden but still taking up its space when there are no actions
        kebabMenu.isInvisible = plan.popupActions.isEmpty()
    }
}

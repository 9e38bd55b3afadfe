/*
 * Fills an empty-state layout, found inside parent by fixed ids, with the caller's image, title,
 * description and button text, then toggles its visibility. The passed ids are resources applied
 * once at construction; imageId is resolved against parent's context by ContextUtility.
 */
package com.solvolio.commonlogos.app

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ContextUtility

class EmptyStateViewManager(
        parent: View,
        imageId: Int,
        titleId: Int,
        descriptionId: Int,
        startButtonId: Int,
        startListener: View.OnClickListener
) {
    private val layout: View = parent.findViewById(R.id.empty_state_layout)
    private val image: ImageView = parent.findViewById(R.id.empty_state_image)
    private val title: TextView = parent.findViewById(R.id.empty_state_title)
    private val description: TextView = parent.findViewById(R.id.empty_state_description)
    private val startButton: TextView = parent.findViewById(R.id.empty_state_start_button)

    init {
        image.setImageDrawable(ContextUtility.obtainStyledDrawable(parent.context, imageId))
        title.setText(titleId)
        description.setText(descriptionId)
        startButton.setText(startButtonId)
        // The listener goes on the whole layout rather than startButton, so a tap anywhere in it
        // starts.
        layout.setOnClickListener(startListener)
    }

    fun show(isVisible: Boolean) {
        // Posting runs the change on the view's UI thread, in the order the calls were made.
        layout.post { layout.visibility = if (isVisible) View.VISIBLE else View.GONE }
    }
}

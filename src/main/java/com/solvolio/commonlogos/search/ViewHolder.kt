/*
 * Holds the views of one search_item row and stores itself in the row's tag, which is how
 * SearchResultAdapter reaches it when a view is reused. A row shows either its result fields
 * (title, resource, description) or its status fields ('load more' text, message and progress).
 * The show methods switch between these and among status states by setting visibility to VISIBLE
 * or GONE. Because rows are recycled, each bind must call them to reset whatever the previous row
 * left behind.
 */
package com.solvolio.commonlogos.search

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ContextUtility

class ViewHolder(view: View) {
    lateinit var titleText: TextView
    lateinit var resourceText: TextView
    lateinit var descriptionText: TextView
    private lateinit var moreText: TextView
    lateinit var statusMessage: TextView
    lateinit var statusProgress: ProgressBar

    init {
        view.findViewById<TextView>(R.id.search_title).let { titleText = it }
        view.findViewById<TextView>(R.id.search_resource).let { resourceText = it }
        view.findViewById<TextView>(R.id.search_details).let { descriptionText = it }
        view.findViewById<TextView>(R.id.search_more).let { moreText = it }
        view.findViewById<TextView>(R.id.status_message).let{ statusMessage = it }
        view.findViewById<ProgressBar>(R.id.status_progress).let { statusProgress = it }
        // The adapter casts view.tag back to ViewHolder, so this assignment must remain.
        view.tag = this
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden fields take no room in the row.
     */
    fun showResultFields() {
        showResultFields(true)
        showStatusFields(false)
    }

    fun showStatusFields() {
        showResultFields(false)
        showStatusFields(true)
    }

    private fun showResultFields(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        titleText.visibility = visibility
        resourceText.visibility = visibility
        descriptionText.visibility = visibility
    }

    private fun showStatusFields(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        moreText.visibility = visibility
        statusMessage.visibility = visibility
        statusProgress.visibility = visibility
    }

    fun savedSearchStyle(context: Context) {
        titleText.setTextColor(ContextUtility.obtainStyledColorAttribute(context, R.attr.color_333333_e7e7e7))
        descriptionText.setTextColor(ContextUtility.obtainStyledColorAttribute(context, R.attr.color_919cae_63728c))
        // Sizes are in sp, so they scale with the user's font setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
    }

    /**
     * A tap switches the row to the loading state before calling back; each call replaces the
     * earlier click listener, so a recycled row never keeps another group's callback.
     */
    fun showMore(clickListener: () -> Unit) {
        moreText.visibility = View.VISIBLE
        statusProgress.visibility = View.GONE
        statusMessage.visibility = View.GONE
        moreText.setOnClickListener {
            showLoading()
            clickListener()
        }
    }

    /**
     * Shows the spinner with the load_more_results text beside it.
     */
    fun showLoading() {
        moreText.visibility = View.GONE
        statusProgress.visibility = View.VISIBLE
        statusMessage.visibility = View.VISIBLE
        statusMessage.setText(R.string.load_more_results)
    }

    fun showMessage(msgId: Int) {
        moreText.visibility = View.GONE
        statusProgress.visibility = View.GONE
        statusMessage.visibility = View.VISIBLE
        statusMessage.setText(msgId)
    }

    fun limitDescriptionLines() {
        descriptionText.maxLines = 3
    }

    /**
     * Int.MAX_VALUE removes the three-line cap that limitDescriptionLines sets, which a reused row
     * may still carry.
     */
    fun unlimitDescriptionLines() {
        descriptionText.maxLines = Int.MAX_VALUE
    }

    companion object
}

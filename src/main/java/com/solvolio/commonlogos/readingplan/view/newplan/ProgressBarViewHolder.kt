package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The row that shows a progress bar while the sessions load.
 */
class ProgressBarViewHolder(view: View) : RecyclerView.ViewHolder(view)

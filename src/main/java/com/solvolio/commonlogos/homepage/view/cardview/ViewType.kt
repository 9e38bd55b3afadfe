package com.solvolio.commonlogos.homepage.view.cardview

import android.view.ViewGroup

/**
 * Makes the view holder of one kind of homepage card view.
 */
interface ViewType {
    fun createViewHolder(parent: ViewGroup): CardViewHolder
}

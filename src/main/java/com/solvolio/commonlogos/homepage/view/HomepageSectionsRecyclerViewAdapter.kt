package com.solvolio.commonlogos.homepage.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter

/**
 * Displays each active Homepage Section in its own HomepageSectionView.
 */
class HomepageSectionsRecyclerViewAdapter(var homepageSections: List<HomepageSection>, private val presenter: HomepagePresenter): RecyclerView.Adapter<HomepageSectionsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Filtered once at construction; later changes to homepageSections or to a section's active
     * flag are not reflected. Positions index this list.
     */
    private val activeSections: List<HomepageSection>

    init {
        activeSections = homepageSections.filter { it.active }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the custom layout
        val sectionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.homepage_section, parent, false) as HomepageSectionView
        // Inject the HomepagePresenter into the section view.
        sectionView.homepagePresenter = presenter

        // Return a new holder instance
        return ViewHolder(sectionView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(activeSections[position])
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops presenter work once the sections list is gone; a replacement adapter on a
        // list that is still on screen keeps using the shared presenter.
        if (!recyclerView.isAttachedToWindow) {
            presenter.cancelJobs()
        }
    }

    override fun getItemCount(): Int {
        // With no active sections nothing will be laid out, so hide the progress bar here.
        if(activeSections.isEmpty()) {
            // Runs on every call while the list is empty, so the progress bar may be hidden
            // repeatedly.
            presenter.homepageView.hideProgressBar()
        }
        return activeSections.size
    }

    // Holds a section view and renders a Homepage Section into it.
    inner class ViewHolder(private val homepageSectionView: HomepageSectionView) : RecyclerView.ViewHolder(homepageSectionView) {

        fun bind(section: HomepageSection) {
            homepageSectionView.showSection(section)
            // Must follow showSection, which creates sectionPresenter; GONE here removes the
            // add-card space that showHeader would keep.
            homepageSectionView.addCardView.visibility = if (homepageSectionView.sectionPresenter.canAddCards()) View.VISIBLE else View.GONE
        }
    }
}

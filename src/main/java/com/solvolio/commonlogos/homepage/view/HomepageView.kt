/*
 * Hosts the homepage: a section list, a loading spinner and a settings button, driven by a
 * HomepagePresenter that this view creates and owns. The presenter calls back through
 * IHomepageView to put the sections on screen. Each time, showSections builds a new adapter that
 * is given the presenter. Views are bound in onFinishInflate, so presenter callbacks can only land
 * after inflation. Detaching from the window tells the presenter to cancel its jobs.
 */
package com.solvolio.commonlogos.homepage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.databinding.HomepageBinding
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.commonlogos.homepage.viewinterface.IHomepageView

class HomepageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IHomepageView {

    /**
     * Runs during construction, before onFinishInflate, so if the presenter calls showSections or
     * hideProgressBar before inflation the lateinit views are unassigned and throw.
     */
    val homepagePresenter = HomepagePresenter(this, getContext())
    private lateinit var sectionListView: RecyclerView
    private lateinit var progressBar: ProgressBar

    // The homepage layout has neither view; they are hidden only where a layout gives them.
    private var versePicker: ImageButton? = null
    private var searchBox: SearchView? = null
    lateinit var settings: ImageButton

    /**
     * Read once per view instance; a config change after construction is not seen here.
     */
    private val isBibleApp = CommonLogosServices.getProductConfiguration().isBibleApp

    override fun onFinishInflate() {
        super.onFinishInflate()
        val binding = HomepageBinding.bind(this)
        progressBar = binding.loadingProgressInclude.loadingProgress
        // The spinner starts visible and stays that way until hideProgressBar is called.
        progressBar.visibility = View.VISIBLE
        sectionListView = binding.sectionList

        if (!isBibleApp) {
            searchBox?.visibility = View.GONE
            versePicker?.visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ties the presenter's job lifetime to this view's attachment to a window.
        homepagePresenter.cancelJobs()
    }

    override fun showSections(homepageSections: List<HomepageSection>) {
        // The layout manager is replaced along with the adapter on every call, so scroll position
        // is not kept.
        sectionListView.layoutManager = LinearLayoutManager(sectionListView.context)
        sectionListView.adapter =
            HomepageSectionsRecyclerViewAdapter(
                homepageSections,
                homepagePresenter
            )
    }

    /**
     * Rebinds the current section list through a fresh adapter, which redraws every row; does
     * nothing until showSections has set an adapter.
     */
    override fun updateAdapter() {
        val adapter = sectionListView.adapter
        if (adapter != null) {
            showSections((adapter as HomepageSectionsRecyclerViewAdapter).homepageSections)
        }
    }

    fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }
}

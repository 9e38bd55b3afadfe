/*
 * Renders one homepage section: a header with an expander toggle, title and add-card image, above
 * a RecyclerView of cards. The adapter sets homepagePresenter before showSection runs. showSection
 * then builds a HomepageSectionPresenter, a card adapter with a touch helper, and an update
 * listener for the section. Each section update refreshes the cards and, after the next global
 * layout, hides the shared progress bar and reveals the header on the main thread. Coroutines run
 * under a job that is cancelled on detach and renewed on attach.
 */
package com.solvolio.commonlogos.homepage.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageSectionBinding
import com.solvolio.commonlogos.homepage.addcard.presenter.AddCardPresenter
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.commonlogos.homepage.presenter.HomepageSectionPresenter
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperCallback
import com.solvolio.commonlogos.homepage.viewinterface.IHomepageSectionView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * As a CoroutineScope, bare launches here run on Dispatchers.IO, so UI work must name
 * Dispatchers.Main itself.
 */
class HomepageSectionView(context: Context, attrs: AttributeSet?, defStyle: Int) : ConstraintLayout(context, attrs, defStyle), IHomepageSectionView, CoroutineScope {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Cancelled in onDetachedFromWindow and replaced in onAttachedToWindow, so launches from this
     * view run again once it is reattached.
     */
    private var job: Job = Job()
    /**
     * Built from the current job on every read, so launches after a reattach use the new job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val TAG: String = "HomepageSectionView"

    /**
     * Set only by showSection; showHeader and setCardListLayoutManager read it, so they must not
     * run before the first showSection.
     */
    lateinit var sectionPresenter: HomepageSectionPresenter
    private var popupMenu: PopupMenu? = null
    private lateinit var itemTouchHelper: ItemTouchHelper

    lateinit var homepagePresenter: HomepagePresenter
    /**
     * Keeps a burst of section updates from registering more than one pending global layout
     * listener; cleared when that listener fires or registration fails.
     */
    private var layoutChangeListenerAdded: Boolean = false

    lateinit var addCardView: ImageView
    private lateinit var expanderToggleView: ToggleButton
    private lateinit var sectionUpdateListener: () -> Unit

    private var homepageCardsRecyclerViewAdapter: HomepageCardsRecyclerViewAdapter? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binds child views of this already-inflated layout, so the lateinit view fields are
        // usable only after this point.
        val binding = HomepageSectionBinding.bind(this)
        expanderToggleView = binding.expanderToggle
        sectionKindView = binding.sectionKind
        addCardView = binding.addCardImage
        cardListView = binding.sectionCards
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled Job cannot be restarted, so a fresh one is needed for later launches.
        if(job.isCancelled) {
            job = Job()
        }
    }

    override fun onDetachedFromWindow() {
        // Child jobs are cancelled before this view's own job; super runs last. The shared
        // homepage presenter is left to HomepageView, as this view may only have scrolled off.
        popupMenu?.cancelJobs()
        homepageCardsRecyclerViewAdapter?.cancelJobs()
        if(!job.isCancelled) {
            job.cancel()
        }
        super.onDetachedFromWindow()
    }

    fun showSection(section: HomepageSection) {

        expanderToggleView.isChecked = section.visible
        cardListView.visibility = if (section.visible) View.VISIBLE else View.GONE

        sectionKindView.text = section.title()

        // A new presenter and card adapter are built on every bind, so a recycled view drops those
        // of its previous section.
        sectionPresenter = HomepageSectionPresenter(section, this, homepagePresenter, homepagePresenter.cardRepository)

        homepageCardsRecyclerViewAdapter = HomepageCardsRecyclerViewAdapter(
            sectionPresenter.getSectionCards(section),
            sectionPresenter,
        )
        cardListView.adapter = homepageCardsRecyclerViewAdapter

        setCardListLayoutManager()

        val itemTouchHelperCallback = ItemTouchHelperCallback(homepageCardsRecyclerViewAdapter!!, true, true)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(cardListView)

        // Arrows listeners
        expanderToggleView.setOnCheckedChangeListener {_, isChecked ->
            sectionPresenter.expandButtonClicked(isChecked)
        }
        // Tapping the title flips the toggle, which fires the checked-change listener, so both
        // controls reach expandButtonClicked by one path.
        sectionKindView.setOnClickListener {
            expanderToggleView.toggle()
        }

        // Reloads the cards for this same section from the presenter, then waits for layout before
        // finishing initialisation.
        sectionUpdateListener = {

            homepageCardsRecyclerViewAdapter?.updateHomepageCardListItems(sectionPresenter.getSectionCards(section))
            hideProgressBarWhenReady()
        }

        section.setUpdateListener(sectionUpdateListener)

        if(sectionPresenter.canAddCards()) {
            val addCardPresenter = AddCardPresenter(context)
            val addCardActions = addCardPresenter.getTopAddCardActions()
            popupMenu = PopupMenu(addCardActions, context)
            popupMenu!!.showOnClicked(addCardView)
        }

        // An already initialised section may send no further update, so the header and progress
        // bar are handled at once.
        if(section.initialised) {
            initialisationComplete()
        }
    }

    override fun showCards(show: Boolean) {
        cardListView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The column count comes from a resource that can differ between configurations, so the
        // layout manager is rebuilt.
        setCardListLayoutManager()
    }

    private fun hideProgressBarWhenReady() {
        // Complete initialisation once the card list has been laid out.
        val viewTreeObserver = cardListView.viewTreeObserver
        // addOnGlobalLayoutListener throws IllegalStateException on a dead observer; the flag is
        // set first and reset in the catch, so a later update can retry.
        if(!layoutChangeListenerAdded && viewTreeObserver.isAlive) {
            try {
                layoutChangeListenerAdded = true
                viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                initialisationComplete()
                                // Removal goes through a freshly fetched observer, because the one
                                // captured above may no longer be alive.
                                cardListView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                layoutChangeListenerAdded = false
                            }
                        }
                )
            }
            catch(exception: IllegalStateException) {
                layoutChangeListenerAdded = false
                Log.w(TAG, "Failed to add LayoutChangeListener")
            }
        }
    }

    private fun initialisationComplete() {
        // Runs on Main because it touches views; once the job is cancelled on detach, this launch
        // never runs.
        launch(Dispatchers.Main) {
            homepagePresenter.homepageView.hideProgressBar()
            showHeader(true)
        }
    }

    private fun showHeader(showHeader: Boolean) {
        // INVISIBLE rather than GONE keeps the header's space reserved while it is hidden.
        val visibility = if (showHeader) View.VISIBLE else View.INVISIBLE
        expanderToggleView.visibility = visibility
        sectionKindView.visibility = visibility
        if(sectionPresenter.canAddCards()) {
            addCardView.visibility = visibility
        } else {
            // Sections that cannot add cards keep the add-card image hidden even while the rest of
            // the header is shown.
            addCardView.visibility = View.INVISIBLE
        }
    }

    private lateinit var sectionKindView: TextView
    lateinit var cardListView: RecyclerView

    override fun columnCount(): Int {
        return resources.getInteger(R.integer.homepage_column_count)
    }

    private fun setCardListLayoutManager() {
        // With a count of 1 the cards form a single vertical list; with 3 they form a grid of
        // three spans.
        cardListView.layoutManager = if (sectionPresenter.columnCount() <= 1) LinearLayoutManager(context) else GridLayoutManager(context, sectionPresenter.columnCount())
    }
}

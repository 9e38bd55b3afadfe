package com.solvolio.commonlogos.homepage.view

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.presenter.HomepageSectionPresenter
import com.solvolio.commonlogos.homepage.view.cardview.BibleAndAdditionalResourceMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.BibleAndAdditionalResourceTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.CardViewHolder
import com.solvolio.commonlogos.homepage.view.cardview.ChristianHistoryMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.ChristianHistoryTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.DevotionalMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.DevotionalTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.LansavioTodayMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.LansavioTodayTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.LectionaryCardMobileView
import com.solvolio.commonlogos.homepage.view.cardview.LectionaryCardTabletView
import com.solvolio.commonlogos.homepage.view.cardview.PrayerListMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.PrayerListTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.ReadingPlanMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.ReadingPlanTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.SavedLayoutsMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.SavedLayoutsTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.VerseOfTheDayMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.VerseOfTheDayTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.ViewType
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperAdapter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class HomepageCardsRecyclerViewAdapter(
    var homepageCards: List<HomepageCard>,
    val presenter: HomepageSectionPresenter
) :
    RecyclerView.Adapter<CardViewHolder>(), ItemTouchHelperAdapter, CoroutineScope {

    init {
        // Stable ids must be enabled before an observer is registered, which is why this is set at
        // construction.
        setHasStableIds(true)
    }

    private val job = Job()
    val mutex = Mutex()
    fun updateHomepageCardListItems(updatedHomepageCards: List<HomepageCard>) {
        // Updates are serialized by the mutex, so each diff is computed against the list installed
        // by the previous update, not against one still being replaced.
        launch {
            // The lock is released on the main thread once the update has been dispatched
            mutex.lock()
            // The diff runs on the IO dispatcher, off the main thread. Only applying it needs
            // Main.
            val result = DiffUtil.calculateDiff(
                HomepageCardDiffCallback(
                    oldList = homepageCards,
                    newList = updatedHomepageCards
                )
            )
            // Launched from the update coroutine's scope, so cancelling the adapter job cancels it
            // as well.
            launch(Dispatchers.Main) {
                // The copy is installed before dispatching, so getItemCount and binding already
                // reflect the new list when RecyclerView handles the notifications. Later changes
                // to the caller's list do not reach the adapter.
                homepageCards = updatedHomepageCards.toList()
                result.dispatchUpdatesTo(this@HomepageCardsRecyclerViewAdapter)
                mutex.unlock()
            }
        }
    }

    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    /**
     * Every launch from this adapter runs on IO under one job. Once that job is cancelled, later
     * launches never run, and the adapter cannot start new work.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun getItemId(position: Int): Long {
        // With stable ids, a card's id depends only on its key, so it keeps the same id across
        // moves and content changes.
        return homepageCards[position].key.hashCode().toLong()
    }

    /**
     * Defines the view type that the adapter uses to determine which UI to use.
     */
    enum class RecyclerViewType(val viewType: ViewType) {
        /**
         * Entries that share a ViewType class still get separate ordinals, so RecyclerView keeps
         * their holders in separate pools.
         */
        BIBLE_AND_COMMENTARY_MOBILE(BibleAndAdditionalResourceMobileViewType()),
        BIBLE_AND_COMMENTARY_TABLET(BibleAndAdditionalResourceTabletViewType()),

        BIBLE_AND_STUDY_BIBLE_MOBILE(BibleAndAdditionalResourceMobileViewType()),
        BIBLE_AND_STUDY_BIBLE_TABLET(BibleAndAdditionalResourceTabletViewType()),

        BIBLE_MOBILE(BibleAndAdditionalResourceMobileViewType()),
        BIBLE_TABLET(BibleAndAdditionalResourceTabletViewType()),

        CHRISTIAN_HISTORY_MOBILE(ChristianHistoryMobileViewType()),
        CHRISTIAN_HISTORY_TABLET(ChristianHistoryTabletViewType()),

        SAVED_LAYOUTS_MOBILE(SavedLayoutsMobileViewType()),
        SAVED_LAYOUTS_TABLET(SavedLayoutsTabletViewType()),

        DEVOTIONAL_MOBILE(DevotionalMobileViewType()),
        DEVOTIONAL_TABLET(DevotionalTabletViewType()),

        LANSAVIO_TODAY_MOBILE(LansavioTodayMobileViewType()),
        LANSAVIO_TODAY_TABLET(LansavioTodayTabletViewType()),

        LECTIONARY_MOBILE(LectionaryCardMobileView()),
        LECTIONARY_TABLET(LectionaryCardTabletView()),

        READING_PLAN_MOBILE(ReadingPlanMobileViewType()),
        READING_PLAN_TABLET(ReadingPlanTabletViewType()),

        VERSE_OF_THE_DAY_MOBILE(VerseOfTheDayMobileViewType()),
        VERSE_OF_THE_DAY_TABLET(VerseOfTheDayTabletViewType()),

        PRAYER_LIST_MOBILE(PrayerListMobileViewType()),
        PRAYER_LIST_TABLET(PrayerListTabletViewType());

        fun createViewHolder(parent: ViewGroup): CardViewHolder {
            return viewType.createViewHolder(parent)
        }

        companion object {
            /**
             * Ordinals are the view-type ints passed to RecyclerView, so reordering entries
             * changes them. An int with no matching entry throws.
             */
            private val typeFromOrdinal = values().associateBy { it.ordinal }
            fun fromOrdinal(type: Int) = typeFromOrdinal[type]!!
        }
    }

    /**
     * Creates a `CardViewHolder` based on the specific RecyclerViewType, as
     * determined by the `RecyclerViewType` ordinal that was passed as the
     * parameter `viewTypeNum`.
     *
     * @param parent   the group that will contain this `ViewHolder`
     * @param viewTypeNum the ordinal of the `RecyclerViewType` to create
     * @return a new `CardViewHolder` created for the given `RecyclerViewType`
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewTypeNum: Int): CardViewHolder {
        // create a new view for the given view type
        return RecyclerViewType.fromOrdinal(viewTypeNum).createViewHolder(parent)
    }

    /**
     * Applies the information from the given `HomepageCard` to the view at the
     * given `position` within the `RecyclerView` that housed by
     * the `CardViewHolder viewHolder`.
     *
     * @param viewHolder the `CardViewHolder` that will house our updated view
     * @param position   the position at which we house the `HomepageCard`
     */
    override fun onBindViewHolder(viewHolder: CardViewHolder, position: Int) {
        val card = homepageCards[position]
        viewHolder.bind(card)

        // The listener keeps the card from bind time. Rebinding replaces it.
        viewHolder.view.setOnClickListener {
            presenter.cardSelected(card)
        }
        viewHolder.onRemoveListener = {
            // Removal runs on the IO dispatcher, not the main thread.
            launch {
                presenter.cardRemoved(it)
            }
        }
    }

    /**
     * Gets the ViewType of the Card being used at the given position.
     */
    override fun getItemViewType(position: Int): Int {
        val card = homepageCards[position]
        // The presenter chooses the view type per card. Its ordinal must come from
        // RecyclerViewType for fromOrdinal to map it back.
        return presenter.getItemViewType(card).ordinal
    }

    /**
     * @return the size of the data managed by the adapter at this moment
     */
    override fun getItemCount(): Int {
        return homepageCards.size
    }

    // ItemTouchHelperAdapter methods

    override fun onItemDismiss(position: Int) {
        // This does not change homepageCards itself.
        presenter.cardRemoved(homepageCards[position])
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        presenter.cardMoved(homepageCards[fromPosition], fromPosition, toPosition)
        return true
    }

    override fun onViewRecycled(holder: CardViewHolder) {
        super.onViewRecycled(holder)
        // Check if the CardViewHolder is currently loading something in the background
        if (holder.viewHolderJob != null && !(holder.viewHolderJob!!.isCancelled)) {
            // Cancel the holder's job
            holder.viewHolderJob?.cancel()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cancel the adapter's jobs once it is detached
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    companion object
}

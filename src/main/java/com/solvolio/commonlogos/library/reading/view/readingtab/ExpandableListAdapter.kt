/*
 * Feeds an expandable list of reading plans with four fixed groups whose positions are the
 * PLAN_TYPE ordinals. The first two groups are drill-down rows for read-later and group readings,
 * followed by in-progress and completed plans. Callers push data through setReadingPlanLists,
 * removeReadingPlan and setLoadingReadingPlanDocuments, and each of these calls
 * notifyDataSetChanged when it changes anything; the list then asks the overrides for counts and
 * views. The collapsed state of the in-progress and completed groups is written to default shared
 * preferences on every expand or collapse, and read back each time the lists are set. The
 * completed group is left out of the count when it has no plans, and an empty in-progress group
 * shows a single empty-state child.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListDrillDownBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemCompleteBinding
import com.solvolio.commonlogos.library.reading.model.IReadingPlansListItemInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.utility.android.ApplicationUtility

class ExpandableListAdapter(
    readLater: ReadingPlansListDrillDownInfo,
    groupReadings: ReadingPlansListDrillDownInfo,
    val activity: Activity,
    private val addPlanListener: View.OnClickListener,
) : LogosExpandableListAdapter(activity) {

    /**
     * Indexed by group position, so the order of the groups on screen is the enum's declaration
     * order.
     */
    val PLAN_TYPES = PLAN_TYPE.values()

    /**
     * Each drill-down info is wrapped in a one-element list so getGroup can return every group as
     * a list; the bind methods read element 0.
     */
    private val readLater: List<ReadingPlansListDrillDownInfo> = listOf(readLater)
    private val groupReadings: List<ReadingPlansListDrillDownInfo> = listOf(groupReadings)
    private val plansInProgress: MutableList<ReadingPlansListItemInfo> = ArrayList()
    private val completedPlans: MutableList<ReadingPlansListItemInfo> = ArrayList()
    /**
     * Holds ids passed to setLoadingReadingPlanDocuments; duplicates are kept and nothing in this
     * class removes them.
     */
    private val plansProcessing: MutableList<String> = ArrayList()
    /**
     * Uses the application context rather than the activity to get the default preferences.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    /**
     * Becomes true on the first setReadingPlanLists call and is never set back to false.
     */
    var isLoaded: Boolean = false
        private set

    /**
     * Copies both lists into the adapter's own lists, then rebuilds the collapsed set from the
     * saved flags. For example, if only the completed flag is saved, setCollapsedGroups receives
     * [3L], because COMPLETED has ordinal 3.
     */
    fun setReadingPlanLists(plansInProgress: List<ReadingPlansListItemInfo>, completedPlans: List<ReadingPlansListItemInfo>) {
        this.plansInProgress.clear()
        this.plansInProgress.addAll(plansInProgress)
        this.completedPlans.clear()
        this.completedPlans.addAll(completedPlans)
        val collapsedGroups: MutableList<Long> = ArrayList()
        if (preferences.getBoolean("LIBRARY_READING_COMPLETED_COLLAPSED", false)) {
            collapsedGroups.add(PLAN_TYPE.COMPLETED.ordinal.toLong())
        }
        if (preferences.getBoolean("LIBRARY_READING_NOW_COLLAPSED", false)) {
            collapsedGroups.add(PLAN_TYPE.IN_PROGRESS.ordinal.toLong())
        }
        setCollapsedGroups(collapsedGroups)
        isLoaded = true
        notifyDataSetChanged()
    }

    /**
     * Only records the id and redraws; the view-building code in this class never reads
     * plansProcessing.
     */
    fun setLoadingReadingPlanDocuments(loadingDocumentId: String) {
        plansProcessing.add(loadingDocumentId)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself rather than a copy, so later additions show through any
     * reference a caller keeps.
     */
    val processingPlans: List<String>
        get() = plansProcessing

    /**
     * Removes only the first in-progress plan with a matching id, and redraws only when one was
     * found. Removing the last plan turns the group into the empty-state row.
     */
    fun removeReadingPlan(readingPlanId: String) {
        val index = plansInProgress.indexOfFirst {
            it.planId == readingPlanId
        }
        if (index != -1) {
            plansInProgress.removeAt(index)
            notifyDataSetChanged()
        }
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getString(PLAN_TYPES[groupPosition].titleId)
    }

    /**
     * Hides the completed group by dropping the last position, which works only because COMPLETED
     * is the last enum constant. With no completed plans the count is 3, and positions 0 to 2
     * remain.
     */
    override fun getGroupCount(): Int {
        var isCompletedVisible = true
        if (completedPlans.isEmpty()) {
            isCompletedVisible = false
        }

        return if (isCompletedVisible) PLAN_TYPES.size else PLAN_TYPES.size - 1
    }

    /**
     * Drill-down positions return their one-element list, even though getChildrenCount reports no
     * children for them.
     */
    override fun getGroup(groupPosition: Int): List<IReadingPlansListItemInfo> {
        val type: PLAN_TYPE = PLAN_TYPES[groupPosition]

        return when(type) {
            PLAN_TYPE.READ_LATER -> readLater
            PLAN_TYPE.GROUP_READINGS -> groupReadings
            PLAN_TYPE.IN_PROGRESS -> plansInProgress
            PLAN_TYPE.COMPLETED -> completedPlans
        }
    }

    /**
     * Drill-down groups are header-only rows, so they report 0 children even though their list
     * holds one item.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        //an empty in-progress group shows an empty state view as its child
        if (isEmptyInProgressGroup(groupPosition)) {
            //only show the empty state once
            return 1
        } else if (PLAN_TYPE.isDrillDownPosition(groupPosition)) {
            return 0
        }

        return getGroup(groupPosition).size
    }

    /**
     * The header count for an empty in-progress group is 0, not the 1 placeholder child that
     * getChildrenCount reports.
     */
    private fun getCountToDisplay(groupPosition: Int): Int {
        return if (isEmptyInProgressGroup(groupPosition)) {
            0
        } else {
            getChildrenCount(groupPosition)
        }
    }

    /**
     * Yields null for an out-of-range child, and for a drill-down item, because those items are
     * not ReadingPlansListItemInfo.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): ReadingPlansListItemInfo? {
        return getGroup(groupPosition).getOrNull(childPosition) as? ReadingPlansListItemInfo
    }

    /**
     * Inflates a new view on every call and ignores convertView. Any group other than in-progress
     * reaches the else branch and is drawn as a completed row.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view: View
        when {
            isEmptyInProgressGroup(groupPosition) -> {
                view = createInProgressEmptyStateView(parent)
                bindEmptyReadingNowView(view)
            }
            PLAN_TYPE.isInProgress(groupPosition) -> {
                view = createReadingNowView(parent)
                bindReadingNowView(view, groupPosition, childPosition)
            }
            else -> {
                view = createCompletedView(parent)
                bindCompletedView(view, groupPosition, childPosition)
            }
        }

        return view
    }

    /**
     * Drill-down groups get a drill-down row, while in-progress and completed both get the plain
     * header layout.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view: View
        when {
            PLAN_TYPE.isReadLater(groupPosition) -> {
                view = createDrillDownView(parent)
                bindReadLaterView(view)
            }
            PLAN_TYPE.isGroupReadings(groupPosition) -> {
                view = createDrillDownView(parent)
                bindGroupReadings(view)
            }
            PLAN_TYPE.isInProgress(groupPosition) -> {
                view = createGroupHeading(parent)
                bindHeaderView(view, groupPosition, isExpanded)
            }
            else -> {
                view = createGroupHeading(parent)
                bindHeaderView(view, groupPosition, isExpanded)
            }
        }

        return view
    }

    /**
     * Both saved flags are rewritten on each collapse or expand, read after the base class has
     * handled the event.
     */
    override fun onGroupCollapsed(groupPosition: Int) {
        super.onGroupCollapsed(groupPosition)
        saveCollapsedState()
    }

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
        saveCollapsedState()
    }

    /**
     * The holder is linked to the binding; bindReadLaterView and bindGroupReadings later read it
     * back from view.tag and skip binding if it is not a DrillDownViewHolder.
     */
    private fun createDrillDownView(parent: ViewGroup): View {
        val drillDownBinding = ReadingPlanReadingPlansListDrillDownBinding.inflate(layoutInflater, parent, false)
        DrillDownViewHolder().linkWith(drillDownBinding)

        return drillDownBinding.root
    }

    private fun createGroupHeading(parent: ViewGroup): View {
        return layoutInflater.inflate(R.layout.reading_plan_reading_plans_list_header, parent, false)
    }

    private fun createCompletedView(parent: ViewGroup): View {
        val completedBinding = ReadingPlanReadingPlansListItemCompleteBinding.inflate(layoutInflater, parent, false)
        CompletedViewHolder().linkWith(completedBinding)

        return completedBinding.root
    }

    private fun createReadingNowView(parent: ViewGroup): View {
        val readingNowBinding = ReadingPlanReadingPlansListItemBinding.inflate(layoutInflater, parent, false)
        ViewHolder().linkWith(readingNowBinding)

        return readingNowBinding.root
    }

    /**
     * Shared by the count, header and child code, so all three agree on when the placeholder row
     * appears.
     */
    private fun isEmptyInProgressGroup(groupPosition: Int): Boolean {
        return PLAN_TYPE.isInProgress(groupPosition) && plansInProgress.isEmpty()
    }

    private fun createInProgressEmptyStateView(parent: ViewGroup): View {
        return layoutInflater.inflate(R.layout.empty_state, parent, false)
    }

    private fun bindReadLaterView(view: View): Unit? {
        return (view.tag as? DrillDownViewHolder)?.bind(readLater[0])
    }

    private fun bindGroupReadings(view: View): Unit? {
        return (view.tag as? DrillDownViewHolder)?.bind(groupReadings[0])
    }

    /**
     * The cast requires the root of the header layout to be an ExpandableHeaderView. The add-plan
     * button is wired and made visible only on the in-progress header.
     */
    private fun bindHeaderView(view: View, groupPosition: Int, isExpanded: Boolean) {
        val headerView = view as ExpandableHeaderView
        headerView.setExpanded(isExpanded)
        headerView.titleView.text = getGroupLabel(groupPosition)
        if (isShowGroupItemCount) {
            headerView.setItemCount(getCountToDisplay(groupPosition))
        }
        if (PLAN_TYPE.isInProgress(groupPosition)) {
            headerView.addPlanButton.setOnClickListener(addPlanListener)
            headerView.addPlanButton.visibility = View.VISIBLE
        }
    }
    /**
     * Casts view.tag to CompletedViewHolder without a check, so it expects a view from
     * createCompletedView; a null child leaves the row unbound.
     */
    private fun bindCompletedView(view: View, groupPosition: Int, childPosition: Int) {
        val holder = view.tag as CompletedViewHolder
        val childInfo = getChild(groupPosition, childPosition)
        if (childInfo != null) {
            holder.bind(childInfo)
        }
    }

    private fun bindReadingNowView(view: View, groupPosition: Int, childPosition: Int) {
        val holder = view.tag as ViewHolder
        val childInfo = getChild(groupPosition, childPosition)
        if (childInfo != null) {
            holder.bind(childInfo)
        }
    }

    /**
     * The empty state's action button uses the same addPlanListener as the in-progress header's
     * add-plan button.
     */
    private fun bindEmptyReadingNowView(view: View) {
        EmptyStateViewManager(view, R.attr.readingPlansEmptyStateImage, R.string.reading_plan_empty_state_title, R.string.reading_plan_empty_state_description, R.string.reading_plan_empty_state_start_reading_plan, addPlanListener).show(true)
    }

    /**
     * Stores the ordinals as Long so they match the values setReadingPlanLists passes to
     * setCollapsedGroups; apply writes the preferences asynchronously.
     */
    private fun saveCollapsedState() {
        val collapsedGroups = getCollapsedGroups()
        preferences
            .edit()
            .putBoolean(
                "LIBRARY_READING_COMPLETED_COLLAPSED",
                collapsedGroups.contains(PLAN_TYPE.COMPLETED.ordinal.toLong())
            )
            .putBoolean(
                "LIBRARY_READING_NOW_COLLAPSED",
                collapsedGroups.contains(PLAN_TYPE.IN_PROGRESS.ordinal.toLong())
            )
            .apply()
    }

    override fun isShowGroupItemCount(): Boolean {
        return true
    }

    /**
     * Declaration order defines the group positions, and getGroupCount's hiding logic depends on
     * COMPLETED staying last.
     */
    enum class PLAN_TYPE(@field:StringRes @param:StringRes val titleId: Int) {
        READ_LATER(R.string.read_later),
        GROUP_READINGS(R.string.group_readings),
        IN_PROGRESS(R.string.reading_plan_in_progress),
        COMPLETED(R.string.reading_plan_completed_title);

        companion object {
            /**
             * Compares raw group positions with ordinals, which holds because the only position
             * the adapter can drop is the last one.
             */
            fun isDrillDownPosition(groupPosition: Int): Boolean {
                return READ_LATER.ordinal == groupPosition || GROUP_READINGS.ordinal == groupPosition
            }

            fun isReadLater(groupPosition: Int): Boolean {
                return READ_LATER.ordinal == groupPosition
            }

            fun isGroupReadings(groupPosition: Int): Boolean {
                return GROUP_READINGS.ordinal == groupPosition
            }

            fun isInProgress(groupPosition: Int): Boolean {
                return IN_PROGRESS.ordinal == groupPosition
            }
        }
    }
}

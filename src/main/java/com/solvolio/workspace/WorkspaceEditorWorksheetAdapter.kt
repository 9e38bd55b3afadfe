/*
 * Feeds a RecyclerView of worksheet cards in the workspace editor, with add buttons at the ends of
 * the list. The items list holds a null placeholder at index 0 and at its last index. Adapter
 * positions therefore map to worksheet indexes by subtracting one, and the end positions get the
 * add-button view type. Holders bind when attached rather than in onBindViewHolder. Attached
 * holders are tracked so that a mode change (normal, linking, reordering) can animate every
 * visible card at once. While linking, each section's link set is staged in a sorted map, and on
 * return to normal mode it is compared with the worksheets to report the changed sections.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.databinding.WorkspaceEditorWorksheetBinding
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperAdapter
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.NonResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.AnimationDuration
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorksheetSection
import java.util.EnumSet
import java.util.SortedMap

/**
 * Implements ItemTouchHelperAdapter, so drag and swipe arrive as onItemMove and onItemDismiss. The
 * fragment is kept in a nullable property so close() can release it.
 */
class WorkspaceEditorWorksheetAdapter(fragment: WorkspaceEditorFragment, internal val screenNavigator: ScreenNavigator?) : RecyclerView.Adapter<WorkspaceEditorWorksheetAdapter.BaseViewHolder>(), ItemTouchHelperAdapter {

    /**
     * Set to null by close(). The holders and onWorksheetReleased dereference it with !!, so they
     * must not run after close().
     */
    internal var fragment: WorkspaceEditorFragment? = fragment

    /**
     * Width applied to the root view of each item.
     */
    var itemWidth: Int = 0

    /**
     * Height applied to the root view of each item.
     */
    var itemHeight: Int = 0

    /**
     * Add the first worksheet
     */
    var onAddItemToBeginning: () -> Unit = { }

    /**
     * Add the last worksheet
     */
    var onAddItemToEnd: () -> Unit = { }

    /**
     * Has a no-op default, so callers may leave it unset. close() restores the no-op.
     */
    var onSectionClicked: (worksheetId: String, sectionId: String) -> Unit = { _, _ -> }

    /**
     * Invoked after a worksheet is inserted. Listener parameter is the adapter index of the worksheet.
     */
    var onItemAdded: (Int) -> Unit = { }

    var onItemRemoved: (String) -> Unit = { }

    // Invoked with the position of a dismissed item
    var onPositionRemoved: (Int) -> Unit = { }

    // Invoked with the ID of the worksheet and the index of the removed section
    var onSectionRemoved: (String, Int) -> Unit = { _, _ -> }

    // Invoked with the position the item was moved from and the position it was moved to
    var onItemsChangedPosition: (Int, Int) -> Unit = { _, _ -> }

    // This is called when the user is done moving the item
    var onItemReleased: (Int, Int) -> Unit = { _, _ -> }

    /**
     * Adapter-ordered list. Index 0 and the last index are null placeholders for the add buttons,
     * and the worksheets sit in between. With worksheets A and B it is [null, A, B, null].
     */
    internal val items: MutableList<Worksheet?> = mutableListOf()

    // ViewHolders that are attached to the window. This allows reference to any visible views.
    private val attachedHolders = mutableSetOf<BaseViewHolder>()
    var isLongPressed = false

    // Pending link set of each section, keyed by section id, while linking.
    private var pendingLinkSetState: SortedMap<String, String?> = mapOf<String, String?>().toSortedMap()

    /**
     * The only link set this adapter assigns or counts. Linking writes this value into the staged
     * map, and a section gets a link badge only when its linkSet equals it.
     */
    private val currentLinkSet = "link-set-A"

    /**
     * Positions 0 and itemCount - 1 are add buttons. With four items those are 0 and 3. With no
     * worksheets itemCount is 1, so position 0 is both first and last and is still an add button.
     */
    override fun getItemViewType(position: Int): Int {
        var returnViewType = ViewType.WORKSHEET
        if (position == 0 || position == itemCount - 1) {
            returnViewType = ViewType.ADD_BUTTON
        }
        return returnViewType.ordinal
    }

    /*
        get worksheet index for adapter position
     */
    fun getWorksheetIndexForAdapterIndex(adapterIndex: Int): Int {
        // Returns -1 for either add-button position. With items [null, A, B, null], adapter index
        // 2 gives worksheet index 1.
        return when (adapterIndex) {
            0 -> -1 // add button
            items.size - 1 -> -1 // add button
            else -> adapterIndex - 1 // worksheets
        }
    }

    /*
        get adapter index for worksheet index
     */
    fun getAdapterIndexForWorksheetIndex(worksheetIndex: Int) = worksheetIndex + 1

    /**
     * Both view types inflate the same layout, and the holder class decides which parts it shows.
     * itemWidth and itemHeight are read here, so they must be set before holders are created.
     * Later changes reach only newly created holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = WorkspaceEditorWorksheetBinding.inflate(inflater, parent, false)
        binding.root.apply {
            // Keeps the params the inflater built from the parent, so other layout fields survive.
            // They are then assigned back so the view takes the new size.
            val layoutParams = layoutParams
            layoutParams.width = this@WorkspaceEditorWorksheetAdapter.itemWidth
            layoutParams.height = this@WorkspaceEditorWorksheetAdapter.itemHeight
            this.layoutParams = layoutParams
        }
        // Any view type other than the two ordinals becomes null, and the !! then throws.
        return when (viewType) {
            ViewType.WORKSHEET.ordinal -> WorksheetViewHolder(binding)
            ViewType.ADD_BUTTON.ordinal -> AddViewHolder(binding)
            else -> null
        }!!
    }

    /**
     * Left empty because binding happens in onViewAttachedToWindow. Each holder reads its position
     * when it becomes visible and unbinds when it leaves.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {}

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // adapterPosition can be RecyclerView.NO_POSITION (-1) for a holder that is being removed.
        // WorksheetViewHolder.bind then finds no item through getOrNull and only resets its views.
        holder.bind(holder.adapterPosition)
        attachedHolders.add(holder) // Add holder to currently attached
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Unbinding cancels snapshot subscriptions and clears Glide requests before the holder can
        // be reused. A late image load then cannot land on a card that now shows another
        // worksheet.
        holder.unbind()
        attachedHolders.remove(holder)
    }

    /**
     * Forwards the swiped adapter position unchanged. This method neither edits items nor notifies
     * the RecyclerView.
     */
    override fun onItemDismiss(position: Int) {
        onPositionRemoved(position)
    }

    // Handle swap
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // don't move worksheet before the add button
        // don't move worksheet after the add button
        if (toPosition > 0 && toPosition < items.size - 1) {
            // Only the listener and notifyItemMoved run, and items itself is not reordered here,
            // so the listener owns the data change. With [null, A, B, null], a move to 3 is
            // refused because 3 is not below 3. True is returned even for a refused move.
            onItemsChangedPosition(fromPosition, toPosition) // Notify listener of the move
            notifyItemMoved(fromPosition, toPosition) // Adjust drawn worksheets
        }
        return true
    }

    /**
     * Call back to Fragment and listeners with release position
     */
    fun onWorksheetReleased(fromPosition: Int, toPosition: Int) {
        // Drop targets on an add button are pulled one step inward. With [null, A, B, null], a
        // release at 0 becomes 1 and a release at 3 becomes 2. The listener is told only when the
        // adjusted position still differs from the start.
        var toPos = toPosition

        if (fromPosition != toPos) {
            // If worksheet is released before first worksheet, put it in that place
            if (toPos == 0) {
                toPos += 1
            } else if (toPos == items.size - 1) { // put dragged worksheet right before add button
                toPos -= 1
            }

            // Notify listener of the release
            if (toPos != fromPosition) {
                onItemReleased(fromPosition, toPos)
            }
        }

        // When released while reordering, switch the mode from REORDERING to NORMAL
        if (mode == EditorMode.REORDERING) {
            // mode must already be NORMAL here because that value is what reorderingZoom receives.
            mode = EditorMode.NORMAL
            val showReorderingZoomAnimation = fragment!!.reorderingZoom(mode)

            // If the reordering zoom animation doesn't show, stay in reordering mode
            if (!showReorderingZoomAnimation) {
                mode = EditorMode.REORDERING
            }
        }
    }

    /**
     * The ordinals are the view-type integers RecyclerView sees. getItemViewType and
     * onCreateViewHolder both go through ordinal, so they agree even if the constants are
     * reordered.
     */
    private enum class ViewType {
        WORKSHEET,
        ADD_BUTTON
    }

    /**
     * Two items means only the two placeholders, so a single add button is shown instead of two.
     * Otherwise every list entry, placeholders included, is an adapter position.
     */
    override fun getItemCount() = if (items.size == 2) 1 else items.size

    /**
     * Resets the section-click, add, remove, position-removed and add-button callbacks to no-ops
     * and drops the fragment. onSectionRemoved, onItemsChangedPosition and onItemReleased keep
     * their current lambdas.
     */
    fun close() {
        onSectionClicked = { _, _ -> }
        onItemAdded = { }
        onItemRemoved = { }
        onPositionRemoved = { }
        onAddItemToBeginning = { }
        onAddItemToEnd = { }
        fragment = null
    }

    /**
     * Rebuilds the padded list from scratch. An empty input gives [null, null], which getItemCount
     * shows as one add button.
     */
    fun setItems(worksheets: List<Worksheet>) {
        items.clear()
        items.add(null) // Placeholder for the leading add button
        items.addAll(worksheets)
        items.add(null) // Placeholder for the trailing add button
        notifyDataSetChanged()
    }

    /**
     * Worksheet index 0 lands at adapter index 1, right after the leading add button. The last
     * valid worksheet index lands just before the trailing placeholder.
     */
    fun addWorksheet(worksheetIndex: Int, worksheet: Worksheet) {
        val itemIndex = worksheetIndex + 1 // account for first null item
        items.add(itemIndex, worksheet)
        notifyItemInserted(itemIndex)
        // onItemAdded receives the adapter index, not the worksheet index.
        onItemAdded(itemIndex)

        // With four or fewer entries, meaning at most two worksheets, a full refresh is posted
        // after the new-worksheet delay. Going from no worksheets to one also moves getItemCount
        // from 1 to 3, and a single insert notification does not describe that jump.
        if (items.size <= 4) {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            Handler().postDelayed({
                notifyDataSetChanged()
            }, AnimationDuration.newWorksheetDelay())
        }
    }

    /**
     * Converts to an adapter index first, so removing worksheet 0 removes items[1]. The delayed
     * full refresh rebinds the remaining cards, whose listeners captured their positions at bind
     * time.
     */
    fun removeItem(worksheetIndex: Int) {
        val adapterIndex = getAdapterIndexForWorksheetIndex(worksheetIndex)
        items.removeAt(adapterIndex)
        notifyItemRemoved(adapterIndex)
        Handler().postDelayed({
            notifyDataSetChanged()
        }, AnimationDuration.removeWorksheetDelay())
    }

    /**
     * The argument is compared directly with each holder's adapterPosition, without the +1
     * mapping. Only attached holders are rebound; others pick up changes when they are next
     * attached.
     */
    fun bindUpdate(worksheetIndex: Int) {
        // Find the attached ViewHolders at the given position
        val attachedViewHolders = attachedHolders.filter {holder ->
            holder.adapterPosition == worksheetIndex
        }

        attachedViewHolders.forEach {
            it.bind(it.adapterPosition)
        }
    }

    /**
     * mode is set first because holder animations and later binds read it. Each section's current
     * linkSet is then staged, so the linked count and the toggle badges start from what the
     * worksheets already hold.
     */
    fun enterLinkingMode() {
        mode = EditorMode.LINKING
        val sections = items.filterNotNull().flatMap { it.sections }

        // associate keeps the last pair when a section id repeats. toSortedMap orders the keys by
        // section id.
        pendingLinkSetState = sections.associate { it.id to it.linkSet }.toSortedMap()
        updateWorksheetsLinkedCount()

        attachedHolders.forEach { it.enterLinkingMode() }
    }

    /**
     * Only the attached holders are animated. mode is not changed here.
     */
    fun enterReorderingMode() {
        attachedHolders.forEach { it.enterReorderingMode() }
    }

    /**
     * Returns the staged link sets that differ from the worksheets' own linkSet values, keyed by
     * section id. For example, staged {s1: link-set-A, s2: null} against worksheets {s1: null, s2:
     * null} returns {s1: link-set-A}.
     */
    fun enterNormalMode(): SortedMap<String, String?> {
        mode = EditorMode.NORMAL
        attachedHolders.forEach { it.enterNormalMode() }

        val sections = items.filterNotNull().flatMap { it.sections }
        val currentLinkSetState = sections.associate { it.id to it.linkSet }.toSortedMap()

        // A staged key missing from the worksheets compares against null. So a staged null for a
        // section that no longer exists is not reported, while a staged link set for it is.
        val linkSetDiff = pendingLinkSetState.filter {
            currentLinkSetState[it.key] != it.value
        }
        // Cleared only after the diff is built, so a second call without re-entering linking mode
        // returns an empty map.
        pendingLinkSetState.clear()

        return linkSetDiff.toSortedMap()
    }

    /**
     * Only the attached holders are animated. mode is left as it is.
     */
    fun enterNormalModeFromReordering() {
        attachedHolders.forEach { it.enterNormalModeFromReordering() }
    }

    /**
     * Stages currentLinkSet only for sections that pass isLinkable; the others keep their staged
     * value. The count is then pushed to the fragment, and attached holders rebind so their toggle
     * badges match the staged map. The ?. calls skip the null placeholders.
     */
    fun linkAllItems() {
        items.forEach {
            it?.sections?.forEach { section ->
                if (isLinkable(section)) {
                    pendingLinkSetState[section.id] = currentLinkSet
                }
            }
        }

        updateWorksheetsLinkedCount()
        attachedHolders.forEach {
            it.bind(it.adapterPosition)
        }
    }

    /**
     * Stages null for every section, without an isLinkable check. The count and attached holders
     * are then refreshed the same way as in linkAllItems.
     */
    fun unlinkAllItems() {
        items.forEach {
            it?.sections?.forEach { section ->
                pendingLinkSetState[section.id] = null
            }
        }

        updateWorksheetsLinkedCount()
        attachedHolders.forEach {
            it.bind(it.adapterPosition)
        }
    }

    /**
     * Flips one section between null and currentLinkSet; any other non-null value also becomes
     * null. An unknown id is added with currentLinkSet. Unlike linkAllItems, this does not check
     * isLinkable, update the count or rebind holders.
     */
    fun toggleSectionLinking(sectionId: String) {
        pendingLinkSetState[sectionId] = if (pendingLinkSetState[sectionId] == null) {
            currentLinkSet
        } else {
            null
        }
    }

    /**
     * Counts staged entries equal to currentLinkSet; for example, {s1: link-set-A, s2: null, s3:
     * link-set-A} reports 2. Does nothing after close() has cleared the fragment.
     */
    fun updateWorksheetsLinkedCount() {
        fragment?.updateWorksheetsLinkedCount(pendingLinkSetState.values.count {linkSet -> linkSet == currentLinkSet})
    }

    /**
     * Wraps the section's settings in a ParametersDictionary and lets PaneLinkOptions judge one
     * setting read from it.
     */
    internal fun isLinkable(worksheetSection: WorksheetSection): Boolean {
        return isLinkable(ParametersDictionary(worksheetSection.settings))
    }

    private fun isLinkable(parametersDictionary: ParametersDictionary): Boolean {
        return PaneLinkOptions.isLinkable(parametersDictionary.get(""))
    }

    /**
     * Reports the removal, then swaps the holder's remove-second-section button for the split
     * button at once. The full refresh then rebinds every attached card from the updated data.
     */
    fun removeSplitWorksheet(holder: WorksheetViewHolder, worksheet: Worksheet, sectionIndex: Int) {
            onSectionRemoved(worksheet.id, sectionIndex)
        holder.removeSectionTwoButton.visibility = View.GONE
        holder.splitWorksheetButton.visibility = View.VISIBLE
            notifyDataSetChanged()
    }

    /**
     * Uses the worksheet layout but shows only the add button. unbind has nothing to release
     * because this holder keeps no subscriptions or images.
     */
    inner class AddViewHolder(binding: WorkspaceEditorWorksheetBinding) : BaseViewHolder(binding) {

        override fun unbind() {
            // Do nothing
        }

        /**
         * reset hides everything, so the add button comes back only in normal mode. In linking or
         * reordering mode the end positions stay empty.
         */
        override fun bind(position: Int) {
            reset()
            if (mode == EditorMode.NORMAL) {
                addWorksheetButton.visibility = View.VISIBLE
            }
            worksheetShadow.visibility = View.GONE
            // The listener captures the position at bind time. Rebinding on each attach keeps that
            // position current.
            addWorksheetButton.setOnClickListener(addButtonClickListener(this, position))
        }

        /**
         * Fades the add button from 0 to 1. Its listener makes the button visible at the start so
         * the fade can be seen.
         */
        override fun enterNormalMode() {
            val animatorSet = AnimatorSet()
            val addWorksheetAlphaAnimation = ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0f, 1f)
            animatorSet.play(addWorksheetAlphaAnimation)
            animatorSet.addListener(addViewNormalModeListener(this))
            animatorSet.start()
        }

        /**
         * Fades the button out, then hides it and restores alpha 1, so a later normal-mode bind
         * shows it fully opaque.
         */
        override fun enterLinkingMode() {
            with (AnimatorSet()) {
                val addWorksheetAlphaAnimation = ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1f, 0f)
                play(addWorksheetAlphaAnimation)
                addListener(addViewLinkingModeListener(this@AddViewHolder))
                start()
            }
        }

        /**
         * Uses the same fade-out and end listener as linking mode.
         */
        override fun enterReorderingMode() {
            val animatorSet = AnimatorSet()
            val addWorksheetAlphaAnimation = ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1f, 0f)
            animatorSet.play(addWorksheetAlphaAnimation)
            animatorSet.addListener(addViewReorderingModeListener(this))
            animatorSet.start()
        }

        /**
         * Uses the same fade-in and start listener as enterNormalMode.
         */
        override fun enterNormalModeFromReordering() {
            val animatorSet = AnimatorSet()
            val addWorksheetAlphaAnimation = ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0f, 1f)
            animatorSet.play(addWorksheetAlphaAnimation)
            animatorSet.addListener(addViewNormalModeFromReorderingListener(this@AddViewHolder))
            animatorSet.start()
        }
    }

    /**
     * Remembers the worksheet it last bound, plus picker state. Once newSectionSelected is true,
     * newSectionIndex tells bind which section to take out of the pending state.
     */
    inner class WorksheetViewHolder(binding: WorkspaceEditorWorksheetBinding) : BaseViewHolder(binding) {
        private var worksheet: Worksheet? = null
        private var newSectionIndex = 0
        var newSectionSelected: Boolean = false

        /**
         * Cancels snapshot subscriptions, clears Glide requests on both images and forgets the
         * worksheet. Mode animations started afterwards then do nothing for this holder.
         */
        override fun unbind() {
            this.subscriptions.unsubscribeAll()
            this.images.forEach {
                Glide.with(this@WorkspaceEditorWorksheetAdapter.fragment!!).clear(it)
            }
            worksheet = null
            newSectionSelected = false
            newSectionIndex = 0
        }

        /**
         * Resets all views, then rebuilds the card from items[position] in several passes: section
         * weights and touch handlers, the picked section, pending state, buttons by mode, one
         * catalog lookup, then titles, badges and snapshots for each section. A position outside
         * items, including -1, leaves the card reset.
         */
        override fun bind(position: Int) {
            reset()
            // Old snapshot subscriptions are cancelled first, so rebinding does not stack
            // listeners.
            this.subscriptions.unsubscribeAll()
            items.getOrNull(position)?.let { worksheet ->
                this@WorksheetViewHolder.worksheet = worksheet
                // In linking mode a card at either end position is hidden.
                itemView.visibility = if (this@WorkspaceEditorWorksheetAdapter.mode == EditorMode.LINKING && (position == 0 || position == itemCount - 1)) View.GONE else View.VISIBLE
                worksheetShadow.visibility = View.VISIBLE
                worksheetSections.forEachIndexed { index, section ->
                    section.setOnTouchListener(worksheetTouchListener(this, worksheet))
                    section.setOnLongClickListener(worksheetLongClickListener(this, worksheet))
                    // Weights change only for split worksheets. With splitterPosition 0.3, the top
                    // section gets weight 0.7 and the bottom 0.3.
                    if (worksheet.sections.size > 1) {
                        val layoutParams = section.layoutParams as LinearLayout.LayoutParams
                        if (index == 0) {
                            layoutParams.weight = 1 - worksheet.splitterPosition
                        } else if (index == 1) {
                            layoutParams.weight = worksheet.splitterPosition
                        }
                        section.layoutParams = layoutParams
                    }
                }

                // Applies the picker's choice before the pending checks below. It clears the
                // worksheet's and the section's pending flags so the next loop shows that section
                // normally. The size check guards against an index that no longer exists.
                if (newSectionSelected && newSectionIndex < worksheet.sections.size) {
                    worksheet.isPending = false
                    worksheet.sections[newSectionIndex].isPending = false
                    pendingWorksheetSectionText[newSectionIndex].visibility = View.GONE
                    images[newSectionIndex].setImageResource(android.R.color.white)
                }

                worksheet.sections.forEachIndexed {index, section ->

                    if (section.isPending) {
                        // This section is not yet set. Keep it PENDING
                        this.resourcePending(worksheet, index)
                    } else {
                        // Show everything
                        resourceContainer[index].visibility = View.VISIBLE
                        worksheetSections[index].setOnClickListener(
                            sectionClickListener(section, index, this, worksheet)
                        )
                    }
                }

                // A pending worksheet also hides the first resource container, even if the loop
                // above showed it.
                if (worksheet.isPending) {
                    pendingWorksheetText.visibility = View.VISIBLE
                    resourceContainer[0].visibility = View.GONE
                }

                addWorksheetButton.setOnClickListener(worksheetAddClickListener(this, position))
                // Split and remove-first buttons appear only in normal mode.
                splitWorksheetButton.visibility = if (mode == EditorMode.NORMAL) View.VISIBLE else View.GONE
                splitWorksheetButton.setOnClickListener(splitClickListener(this, worksheet))

                if (mode == EditorMode.NORMAL) {
                    removeSectionOneButton.visibility = View.VISIBLE
                } else {
                    removeSectionOneButton.visibility = View.GONE
                }
                removeSectionOneButton.setOnClickListener(removeSectionOneClickListener(this, worksheet))

                removeSectionTwoButton.visibility = View.GONE
                removeSectionTwoButton.setOnClickListener(removeSectionTwoClickListener(this, worksheet))
                // The second section starts hidden. It is shown only for a worksheet with more
                // than one section, which also swaps the split button for the remove-second
                // button.
                worksheetSections[1].visibility = View.GONE

                if (worksheet.sections.size > 1) {
                    worksheetSections[1].visibility = View.VISIBLE
                    removeSectionTwoButton.visibility = if (mode == EditorMode.NORMAL) View.VISIBLE else View.GONE
                    splitWorksheetButton.visibility = View.GONE
                }

                // Collects resource ids so the catalog is queried once for all sections instead of
                // once per section.
                val resourceIds = mutableListOf<String>()
                val resourceIdsBySectionId = mutableMapOf<String, String>()

                worksheet.sections.forEachIndexed {index, section ->

                    val parameters = ParametersDictionary(section.settings)
                    // A section with no settings is forced back to pending, even if the earlier
                    // loop showed it.
                    if (parameters.size <= 0){
                        section.isPending = true
                        resourcePending(worksheet, index)
                    }

                    val type = parameters.get("")

                    // Only sections whose read value equals Resource join the catalog lookup. The
                    // Id setting is normalized by the catalog and used as is when normalization
                    // gives null.
                    if (type.equals("Resource")) {
                        val idParameter = parameters.get("Id")
                        val resourceId =
                            LogosServices.getLibraryCatalog().normalizeToActualResourceId(idParameter)
                                ?: idParameter

                        // A missing Id keeps the section out of both collections, so the later
                        // pass handles it as a non-resource section.
                        if (resourceId != null) {
                            resourceIds.add(resourceId)
                            resourceIdsBySectionId[section.id] = resourceId
                        }
                    }
                }

                // Requests only the id, title, custom title and version fields, and accepts every
                // download state.
                val fields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE, ResourceField.CUSTOM_TITLE, ResourceField.VERSION)
                val resourceInfos = CommonLogosServices.getLibraryCatalog().getResourceInfos(EnumSet.allOf(DownloadState::class.java), false, null, resourceIds, fields)
                val javaResourceInfos = JavaResourceInfoUtility.toJavaResourceInfos(resourceInfos)
                // associateBy keeps the last info when a resource id repeats.
                val resourceInfosByResourceId = javaResourceInfos.associateBy { it.resourceId }

                // images and the other view lists have two entries, so a section index above 1 has
                // no matching view.
                worksheet.sections.forEachIndexed { index, section ->
                    val view = images[index]
                    view.visibility = View.VISIBLE
                    val resourceId = resourceIdsBySectionId[section.id]
                    val parameters = ParametersDictionary(section.settings)
                    var title: String? = null
                    var description: String? = null
                    if (resourceId != null) {
                        val resourceInfo = resourceInfosByResourceId[resourceId]
                        if (resourceInfo != null) {
                            // While firstRun is true the cover loads asynchronously; otherwise it
                            // is set directly.
                            if (firstRun) {
                                resourceCovers[index].setResourceAsync(resourceInfo)
                            } else {
                                resourceCovers[index].setResource(resourceInfo)
                            }
                            // A custom title wins over the catalog title. A resource the catalog
                            // did not return leaves the title null.
                            title = resourceInfo.customTitle ?: resourceInfo.title
                        }
                    } else {
                        val nonResourceInfo = NonResourceInfoUtility.getNonResourceInfo(parameters)
                        title = nonResourceInfo.title
                        resourceCovers[index].setResource(nonResourceInfo.imageResourceId, nonResourceInfo.applyColorFilterToImage)
                    }
                    resourceTitles[index].text = title
                    val type = parameters.get("")
                     // The description comes from the first source that gives a non-null value.
                     // The order is a Factbook's Title, then a rendered Reference, then a guide
                     // key from panel arguments, then the lowercase title setting.
                     if (type.equals("Factbook") ) {
                        val factbookTitle = parameters.get("Title")
                        description = factbookTitle
                    }
                    if (description == null) {
                        val referenceString = parameters.get("Reference")
                        if (referenceString != null) {
                            val context = ApplicationUtility.getApplicationContext()
                            // A null result from tryLoadReference leaves the description null for
                            // the next fallback.
                            val reference = LogosServices.getDataTypeManager(context).tryLoadReference(referenceString)
                            description = reference?.renderCurrentLocalePlainText()
                        }
                    }
                    if (description == null) {
                        if (parameters.get("Key") != null) {
                            val panelArguments = GuidePanelArguments.createFromLogos4FavoritesItemDictionary(parameters)
                            if (panelArguments != null) {
                                // Takes the guide key from the second element of the returned
                                // pair.
                                description = panelArguments.second.guideKey?.render()
                            }
                        }
                    }
                    if (description == null) {
                        description = parameters.get("title")
                    }
                        resourceDescriptions[index].text = description

                    // Plain link badges show only in normal mode for sections already in
                    // currentLinkSet. In linking mode the toggle badges show instead, and the
                    // filled one follows the staged map rather than the section.
                    linkBadges[index].isVisible =
                        mode == EditorMode.NORMAL &&
                        section.linkSet == currentLinkSet
                            && mode == EditorMode.NORMAL
                    toggleOffLinkBadges[index].isVisible = mode == EditorMode.LINKING
                    toggleLinkBadges[index].isVisible = mode == EditorMode.LINKING && currentLinkSet == pendingLinkSetState[section.id]

                    // Loads a snapshot only when the URL is non-empty. The memory cache is skipped
                    // and the signature is the section's cache key, so a new key makes Glide fetch
                    // again instead of reusing a cached image.
                    WorkspaceSnapshotManager.getSnapshotUrl(fragment!!.requireContext(), section.id).takeIf { it.isNotEmpty() }?.let {snapshotUrl ->
                        val requestOptions = RequestOptions().skipMemoryCache(true)
                        val cacheKey = WorkspaceSnapshotManager.getCacheKey(section.id)
                        val signature = cacheKey.let { cacheKey ->
                            ObjectKey(
                                cacheKey
                            )
                        }
                        Glide.with(fragment!!)
                            .load(snapshotUrl)
                            .apply(requestOptions.signature(signature))
                            .into(view)
                    }

                    // Each bind subscribes again for this image and section. The subscription is
                    // cancelled on the next bind or unbind.
                    WorkspaceSnapshotManager.listenForSnapshot(snapshotListener(view, section)).addTo(this.subscriptions)
                }
            }
        }


        /**
         * Builds one AnimatorSet in which every fade joins a root animator through with(), so all
         * fades run together. The three button fades are added once per section, so a split
         * worksheet adds them twice.
         */
        override fun enterNormalMode() {
            worksheet?.let { worksheet ->
                with(AnimatorSet()) {
                    // Animates from 0 to 0 and changes nothing. It only gives play() a starting
                    // point so the other animators can join with with().
                    val rootAlphaAnimation = ValueAnimator.ofFloat(0f, 0f)
                    val builder = play(rootAlphaAnimation)

                    worksheet.sections.forEachIndexed { index, section ->
                        // Add actions available in normal mode & animate them
                        builder.with(ObjectAnimator.ofFloat(removeSectionOneButton, View.ALPHA, 0f, 1f))
                        builder.with(ObjectAnimator.ofFloat(removeSectionTwoButton, View.ALPHA, 0f, 1f))
                        builder.with(ObjectAnimator.ofFloat(splitWorksheetButton, View.ALPHA, 0f, 1f))

                        // Toggle off section linking - hide links & show removal/splitting
                        builder.with(ObjectAnimator.ofFloat(toggleOffLinkBadges[index], View.ALPHA, 1f, 0f))

                        // Remove gradients
                        builder.with(ObjectAnimator.ofFloat(sectionGradients[index], View.ALPHA, 1f, 0f))

                        // Show the link badge again, but only if the section is linked
                        var isLinked = currentLinkSet == section.linkSet
                        // Only linked sections fade their plain badge back in and their toggle
                        // badge out.
                        if (isLinked) {
                            builder.with(ObjectAnimator.ofFloat(linkBadges[index], View.ALPHA, 0f, 1f))

                            // Hide the toggled link badge
                            builder.with(ObjectAnimator.ofFloat(toggleLinkBadges[index], View.ALPHA, 1f,0f))

                        }
                        // One end listener is added per section. Each receives whether that
                        // section is linked and its index.
                        addListener(normalModeAnimationEndListener(isLinked, index, this@WorksheetViewHolder, builder, this, worksheet))
                    }

                    // Setting the duration on the set applies it to every child animation.
                    duration = animationDurationMillis
                    start()
                }
            }
        }

        /**
         * Worksheet cards do not animate for reordering; only the add buttons react.
         */
        override fun enterReorderingMode() {
        }


        /**
         * Mirror of enterNormalMode: buttons and plain badges fade out, while toggle-off badges
         * and gradients fade in, all together. Linked sections get an extra end listener on top of
         * the one every section gets.
         */
        override fun enterLinkingMode() {
            worksheet?.let { worksheet ->
                with(AnimatorSet()) {
                    val rootAlphaAnimation = ValueAnimator.ofFloat(0f, 0f)
                    val builder = play(rootAlphaAnimation)

                    worksheet.sections.forEachIndexed { index, section ->
                        // Remove actions available in normal mode & animate them
                        builder.with(ObjectAnimator.ofFloat(removeSectionOneButton, View.ALPHA, 1f, 0f))
                        builder.with(ObjectAnimator.ofFloat(removeSectionTwoButton, View.ALPHA, 1f, 0f))
                        builder.with(ObjectAnimator.ofFloat(splitWorksheetButton, View.ALPHA, 1f, 0f))

                        // Show the toggled off link badges
                        builder.with(ObjectAnimator.ofFloat(toggleOffLinkBadges[index], View.ALPHA, 0f, 1f))

                        // Add a gradient to the sections to show where links lead
                        builder.with(ObjectAnimator.ofFloat(sectionGradients[index], View.ALPHA, 0f, 1f))

                        // If we're showing any of them, we should permanently remove them when the animation is finished
                        val isLinked = currentLinkSet == section.linkSet
                        if (isLinked) {
                            builder.with(ObjectAnimator.ofFloat(linkBadges[index], View.ALPHA, 1f, 0f))

                            // Show the toggled link badge
                            builder.with(ObjectAnimator.ofFloat(toggleLinkBadges[index], View.ALPHA, 0f,1f))

                            addListener(linkingModeEndListener(index, this@WorksheetViewHolder, builder, this))
                        }

                        addListener(linkingModeAnimationListener(index, this@WorksheetViewHolder, builder, this))
                    }

                    duration = animationDurationMillis
                    start()
                }
            }
        }

        /**
         * Does nothing, like enterReorderingMode.
         */
        override fun enterNormalModeFromReordering() {

        }

        /**
         * Hides the section's resource info, clears its image (resource 0 means none) and shows
         * the pending label. A tap on the section then goes to the pending click listener instead
         * of the section click listener.
         */
        private fun resourcePending(worksheet: Worksheet, index: Int) {
            resourceContainer[index].visibility = View.GONE
            images[index].setImageResource(0)
            pendingWorksheetSectionText[index].visibility = View.VISIBLE
            worksheetSections[index].setOnClickListener(
                resourcePendingClickListener(this, worksheet, index)
            )
        }

        /**
         * Records which section is being filled and clears the selected flag before navigating.
         * The result handler receives the same holder, worksheet and index. Nothing happens when
         * screenNavigator is null.
         */
        fun openPicker(worksheet: Worksheet, sectionIndex: Int) {
            newSectionSelected = false
            newSectionIndex = sectionIndex
            val screen = WorksheetPickerScreen(WorksheetPickerScreen.Tab.LIBRARY)
            screenNavigator?.buildNavigation(screen)?.forResult(
                pickerResultListener(this, worksheet, sectionIndex)
            )
                ?.go()
        }

    }

    /**
     * Exposes the layout's views. Each two-element list holds the top view at index 0 and the
     * bottom view at index 1, so loops can index them by section number.
     */
    abstract inner class BaseViewHolder(binding: WorkspaceEditorWorksheetBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        val adapter: WorkspaceEditorWorksheetAdapter get() = this@WorkspaceEditorWorksheetAdapter
        val addWorksheetButton: ImageButton = binding.addWorksheetButton
        val worksheetShadow: View = binding.worksheetShadow
        val worksheetSections: List<RelativeLayout> = listOf(binding.worksheetTopSection, binding.worksheetBottomSection)
        val pendingWorksheetText: ViewGroup = binding.pendingWorksheetText
        val images: List<ImageView> = listOf(binding.sectionOneImage, binding.sectionTwoImage)
        val removeSectionOneButton: ImageButton = binding.removeSectionOneButton
        val removeSectionTwoButton: ImageButton = binding.removeSectionTwoButton
        val resourceContainer: List<RelativeLayout> = listOf(binding.resourceOneContainer, binding.resourceTwoContainer)
        val resourceCovers: List<CoverImageView> = listOf(binding.resourceOneInfoCover, binding.resourceTwoInfoCover)
        val resourceTitles: List<TextView> = listOf(binding.resourceOneTitle, binding.resourceTwoTitle)
        val resourceDescriptions: List<TextView> = listOf(binding.resourceOneDescription, binding.resourceTwoDescription)
        val pendingWorksheetSectionText: List<LinearLayout> = listOf(binding.pendingWorksheetOneText, binding.pendingWorksheetTwoText)
        val splitWorksheetButton: ImageButton = binding.splitWorksheetButton
        val sectionGradients: List<View> = listOf(binding.sectionOneGradient, binding.sectionTwoGradient)

        val toggleOffLinkBadges: List<ImageView> = listOf(binding.toggleOffLinkBadgeOne, binding.toggleOffLinkBadgeTwo)

        val toggleLinkBadges: List<ImageView> = listOf(binding.toggleLinkBadgeOne, binding.toggleLinkBadgeTwo)
        val linkBadges: List<ImageView> = listOf(binding.linkBadgeOne, binding.linkBadgeTwo)

        abstract fun bind(position: Int)
        abstract fun unbind()
        abstract fun enterNormalMode()
        abstract fun enterReorderingMode()
        abstract fun enterLinkingMode()
        abstract fun enterNormalModeFromReordering()


        /**
         * Snapshot subscriptions from the current bind. bind and unbind cancel them with
         * unsubscribeAll.
         */
        var subscriptions: MutableList<Subscription> = ArrayList()

        /**
         * Returns the card to a hidden state with no click listeners, so bind turns on only what
         * the current item and mode need. Plain link badges, gradients, titles and descriptions
         * are not touched here.
         */
        fun reset() {
            worksheetSections.forEach {it.setOnClickListener(null)}
            addWorksheetButton.setOnClickListener(null)
            pendingWorksheetText.visibility = View.GONE // shown again in bind when the worksheet is pending
            addWorksheetButton.visibility = View.GONE
            worksheetShadow.visibility = View.GONE
            images.forEach{it.visibility = View.GONE}
            splitWorksheetButton.visibility = View.GONE
            removeSectionOneButton.visibility = View.GONE
            removeSectionTwoButton.visibility = View.GONE
            resourceContainer.forEach { it.visibility = View.GONE }
            pendingWorksheetSectionText.forEach{it.visibility = View.GONE}
            splitWorksheetButton.visibility = View.GONE
            toggleOffLinkBadges.forEach { linkBadge -> linkBadge.visibility = View.GONE }
            toggleLinkBadges.forEach { linkBadge -> linkBadge.visibility = View.GONE }
            worksheetSections[1].visibility = View.GONE
        }
    }

    /**
     * While true, bind loads covers asynchronously.
     */
    internal var firstRun = true

    /**
     * Can be changed only from within this module. Binds and mode animations read it to decide
     * which buttons and badges show.
     */
    var mode: EditorMode = EditorMode.NORMAL
        internal set
    /**
     * Duration for the worksheet cards' mode animations. The add-button fades do not set one and
     * run at the animator default.
     */
    private val animationDurationMillis: Long = 250

    /**
     * These factories build a new listener on each bind, tied to the holder and its current
     * worksheet or position.
     */
    private fun addButtonClickListener(holder: AddViewHolder, position: Int) = AddViewClickListener(holder, position)

    /** Shows the add button as it fades in. */
    private fun addViewNormalModeListener(holder: AddViewHolder) = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            holder.addWorksheetButton.visibility = View.VISIBLE
        }
    }

    /** Hides the add button once it has faded out, with its alpha back at 1 for the next fade-in. */
    private fun addViewLinkingModeListener(holder: AddViewHolder) = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            holder.addWorksheetButton.visibility = View.GONE
            holder.addWorksheetButton.alpha = 1f
        }
    }

    /**
     * Reordering reuses the linking fade-out handling: hide at the end and reset alpha.
     */
    private fun addViewReorderingModeListener(holder: AddViewHolder) = addViewLinkingModeListener(holder)

    /**
     * Returning from reordering reuses the normal-mode fade-in handling.
     */
    private fun addViewNormalModeFromReorderingListener(holder: AddViewHolder) = addViewNormalModeListener(holder)

    /**
     * The touch and long-click listeners are set on both section views of every bound worksheet
     * card.
     */
    private fun worksheetTouchListener(holder: WorksheetViewHolder, worksheet: Worksheet) = WorksheetDragTouchListener(holder, worksheet)

    private fun worksheetLongClickListener(holder: WorksheetViewHolder, worksheet: Worksheet) = WorksheetReorderLongClickListener(holder, worksheet)

    private fun sectionClickListener(section: WorksheetSection, index: Int, holder: WorksheetViewHolder, worksheet: Worksheet) =
        SectionClickListener(section, index, holder, worksheet)

    private fun worksheetAddClickListener(holder: WorksheetViewHolder, position: Int) = AddWorksheetClickListener(holder, position)

    private fun splitClickListener(holder: WorksheetViewHolder, worksheet: Worksheet) = SplitWorksheetClickListener(holder, worksheet)

    private fun removeSectionOneClickListener(holder: WorksheetViewHolder, worksheet: Worksheet) = RemoveWorksheetClickListener(holder, worksheet)

    private fun removeSectionTwoClickListener(holder: WorksheetViewHolder, worksheet: Worksheet) = RemoveSectionTwoClickListener(holder, worksheet)

    private fun snapshotListener(image: ImageView, section: WorksheetSection) = SnapshotImageListener(image, section)

    /**
     * Passes through the set and its builder, so the listener can reach the same animation that
     * holds it.
     */
    private fun normalModeAnimationEndListener(isLinked: Boolean, index: Int, holder: WorksheetViewHolder, builder: AnimatorSet.Builder, set: AnimatorSet, worksheet: Worksheet) =
        NormalModeAnimationListener(isLinked, index, holder, builder, set, worksheet)

    private fun linkingModeEndListener(index: Int, holder: WorksheetViewHolder, builder: AnimatorSet.Builder, set: AnimatorSet) =
        LinkingStartAnimationListener(index, holder, builder, set)

    private fun linkingModeAnimationListener(index: Int, holder: WorksheetViewHolder, builder: AnimatorSet.Builder, set: AnimatorSet) =
        LinkingAnimationListener(index, holder, builder, set)

    private fun resourcePendingClickListener(holder: WorksheetViewHolder, worksheet: Worksheet, index: Int) = ResourcePendingClickListener(holder, worksheet, index)

    private fun pickerResultListener(holder: WorksheetViewHolder, worksheet: Worksheet, sectionIndex: Int) = OpenPickerResultHandler(holder, worksheet, sectionIndex)
}

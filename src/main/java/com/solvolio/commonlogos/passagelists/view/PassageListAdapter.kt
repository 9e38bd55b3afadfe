/*
 * Shows passage groups in an expandable list: a group with a title gets a collapsible header with
 * its passages as children, while an untitled group reports no children and shows its first
 * passage in the header slot. Passage rows use a compact or medium layout chosen by the listener,
 * and each row's holder is stored in the view's tag and binds its text, checkbox and click
 * handlers. selectedPassages is shared state: select replaces it, checkbox clicks add to it or
 * remove from it, and holders read it on every bind. Clicks pass through onPassageClicked, which
 * in select mode toggles the checkbox before notifying the listener.
 */
package com.solvolio.commonlogos.passagelists.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.architecture.facetfilter.view.FilterParentItemView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.databinding.PassageListItemCompactBinding
import com.solvolio.commonlogos.databinding.PassageListItemMedBinding
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.model.PassageGroup
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListItemClickListener
import com.solvolio.digitallibrary.FontManager
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.WorkspaceControlService

class PassageListAdapter(
        private val listener: IPassageListItemClickListener,
        context: Context,
        val items: List<PassageGroup>
) : LogosExpandableListAdapter(context) {

    // Used only while selecting passages
    var selectedPassages: MutableList<PassageData> = mutableListOf()
        /**
         * Only this adapter can reassign the list, but outside code can still read and keep it;
         * select swaps in a new list instead of clearing the old one, so a reference kept
         * elsewhere still holds the earlier entries.
         */
        private set

    /**
     * Text scale and default font are read only when a holder is created, so a recycled row keeps
     * the size and font it was inflated with.
     */
    private val settingsModel: SettingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())

    /**
     * Can be null, so each use goes through a safe call.
     */
    private val controlService = WorkspaceControlService.get(context)

    /**
     * Converts the text scale setting to sp: a scale of 1.0 gives 26sp and 0.5 gives 13sp.
     */
    private val TEXT_SCALE_TO_SP_MULTIPLIER: Float = 26F

    // Header views
    override fun getGroupLabel(groupPosition: Int) =
            items[groupPosition].title

    /**
     * Counts every PassageGroup, titled or not, because an untitled group still takes a group
     * slot.
     */
    override fun getGroupCount(): Int =
            items.size

    // Passage views
    override fun getChildrenCount(groupPosition: Int): Int =
            if (isGrouped(groupPosition)) items[groupPosition].items.size else 0

    /**
     * Returns the passage list even for an untitled group, whose getChildrenCount is 0.
     */
    override fun getGroup(groupPosition: Int): List<PassageData> =
            items[groupPosition].items

    // Passage views
    override fun getChild(groupPosition: Int, childPosition: Int): PassageData =
            items[groupPosition].items[childPosition]

    override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup
    ): View {
        // A recycled view is used only if its holder type matches the current compact setting;
        // otherwise a new row is inflated, so the cast in bindPassageView matches the layout.
        val view = if (convertView != null && canReuseView(convertView))
            convertView else createPassageView(parent)
        bindPassageView(view, groupPosition, childPosition)
        return view
    }

    // Header views
    override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup
    ): View {
        val view: View
        if (isGrouped(groupPosition)) {
            // convertView is ignored and a header is inflated every time, so a header slot never
            // reuses a passage row left by an untitled group.
            view = layoutInflater.inflate(R.layout.passage_list_header, parent, false)
            bindHeaderView(view, groupPosition, isExpanded)
        } else {
            // Header view is not shown but still must return a view
            view = createPassageView(parent)
            // Child 0 is the single passage an untitled group shows in its header slot.
            bindPassageView(view, groupPosition, 0)
        }
        return view
    }

    /**
     * A null argument clears the selection; a non-null one starts a new list holding just that
     * passage.
     */
    fun select(passageData: PassageData?) {
        selectedPassages = passageData?.let { mutableListOf(it) } ?: mutableListOf()
    }

    fun onItemLongClicked(groupPosition: Int, childPosition: Int): Boolean {
        listener.onPassageLongClicked(items[groupPosition].items[childPosition])
        // Returning true consumes the long click.
        return true
    }

    fun onPassageCheckboxClicked(checkbox: CheckBox, groupPosition: Int, childPosition: Int) {
        // When this runs, isChecked already holds the new state, set either by the checkbox's own
        // click or by onPassageClicked, so checked means add and unchecked means remove.
        if (checkbox.isChecked) {
            selectedPassages.add(items[groupPosition].items[childPosition])
        } else {
            selectedPassages.remove(items[groupPosition].items[childPosition])
        }
        // The count passed on is the selection size after the change.
        listener.onCheckboxClicked(items[groupPosition].items[childPosition], selectedPassages.size)
    }

    fun onPassageClicked(view: View, groupPosition: Int, childPosition: Int) {
        // While selecting, a click on the passage toggles its checkbox.
        if (listener.isInSelect()) {
            // The tag is the holder placed there by createPassageView; any other tag fails the
            // cast.
            val checkbox = when (val tag = view.tag) {
                is CompactPassageViewHolder -> tag.checkbox
                else -> (tag as MediumPassageViewHolder).checkbox
            }
            checkbox.isChecked = !checkbox.isChecked
            onPassageCheckboxClicked(checkbox, groupPosition, childPosition)
        }

        // Runs in both modes, after any checkbox toggle above.
        listener.onPassageClicked(items[groupPosition].items[childPosition])
    }

    private fun bindHeaderView(view: View, groupPosition: Int, isExpanded: Boolean) {
        // Relies on passage_list_header inflating to a FilterParentItemView.
        view as FilterParentItemView
        // showGroupHeaders and isShowGroupItemCount are inherited from LogosExpandableListAdapter.
        view.setVisible(showGroupHeaders)
        view.setTitle(getGroupLabel(groupPosition))
        view.setExpanded(isExpanded)
        if (isShowGroupItemCount)
            view.setItemCount(getChildrenCount(groupPosition))
    }

    private fun bindPassageView(view: View, groupPosition: Int, childPosition: Int) {
        val viewHolder = view.tag
        // Dispatches on the holder type that each holder's init stored in the view tag.
        when (viewHolder) {
            is CompactPassageViewHolder -> viewHolder.bind(groupPosition, childPosition)
            else -> (viewHolder as MediumPassageViewHolder).bind(groupPosition, childPosition)
        }
    }

    private fun createPassageView(parent: ViewGroup): View {
        return if (listener.isCompact()) {
            val binding = PassageListItemCompactBinding.inflate(layoutInflater, parent, false)
            // The holder is not kept here because its init stores it in the root's tag.
            CompactPassageViewHolder(binding)
            binding.root
        } else {
            val binding = PassageListItemMedBinding.inflate(layoutInflater, parent, false)
            MediumPassageViewHolder(binding)
            binding.root
        }
    }

    // A recycled view can only be reused if it matches the current compact/medium layout.
    private fun canReuseView(convertView: View): Boolean =
            (convertView.tag is CompactPassageViewHolder) == listener.isCompact()

    /**
     * An empty title marks a group as untitled, and such a group is shown as one bare passage.
     */
    private fun isGrouped(groupPosition: Int): Boolean =
            items[groupPosition].title != ""

    private fun getTextSizeSP(): Float {
        return settingsModel.textScale * TEXT_SCALE_TO_SP_MULTIPLIER
    }

    inner class CompactPassageViewHolder(val binding: PassageListItemCompactBinding) {
        val title: TextView
        val checkbox: CheckBox

        init {
            title = binding.listItemCompactTitle
            checkbox = binding.listItemCompactCheckbox
            // Putting the holder in the tag lets recycling and click handling find it from the
            // view alone.
            binding.root.tag = this

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSP())
        }

        fun bind(groupPosition: Int, childPosition: Int) {
            // Listeners are set again on every bind because the lambdas capture positions, which
            // change when the row is recycled. Outside select mode a tap on the row is sent to the
            // control service as a single tap and does not reach onPassageClicked.
            binding.root.setOnClickListener {
                if (!listener.isInSelect())
                    controlService?.sendSingleTap()
                else
                    onPassageClicked(binding.root, groupPosition, childPosition)
            }
            binding.root.setOnLongClickListener { onItemLongClicked(groupPosition, childPosition) }

            checkbox.setOnClickListener { onPassageCheckboxClicked(checkbox, groupPosition, childPosition) }
            checkbox.visibility = (if (listener.isInSelect()) View.VISIBLE else View.GONE)
            // Outside select mode the box is hidden and unchecked; inside it, the state comes from
            // selectedPassages so it survives recycling.
            checkbox.isChecked = listener.isInSelect() && (selectedPassages.contains(items[groupPosition].items[childPosition]))

            // Unlike the row, a tap on the title always goes to onPassageClicked.
            title.setOnClickListener { onPassageClicked(binding.root, groupPosition, childPosition) }
            title.text = items[groupPosition].items[childPosition].title
        }
    }

    inner class MediumPassageViewHolder(val binding: PassageListItemMedBinding) {
        val title: TextView
        val body: TextView
        val constraint: ConstraintLayout
        val checkbox: CheckBox

        init {
            title = binding.listItemMedTitle
            body = binding.listItemMedBody
            constraint = binding.listItemMedConstraint
            checkbox = binding.listItemMedCheckbox
            binding.root.tag = this

            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSP())
            body.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSP())
            // Only the body uses the user's default font; the title keeps its layout typeface.
            body.typeface = FontManager.createFont(settingsModel.defaultFont, Typeface.NORMAL)
        }

        fun bind(groupPosition: Int, childPosition: Int) {
            binding.root.setOnClickListener {
                if (!listener.isInSelect())
                    controlService?.sendSingleTap()
                else
                    onPassageClicked(binding.root, groupPosition, childPosition)
            }
            binding.root.setOnLongClickListener { onItemLongClicked(groupPosition, childPosition) }

            checkbox.setOnClickListener { onPassageCheckboxClicked(checkbox, groupPosition, childPosition) }
            checkbox.visibility = (if (listener.isInSelect()) View.VISIBLE else View.GONE)
            checkbox.isChecked = listener.isInSelect() && (selectedPassages.contains(items[groupPosition].items[childPosition]))

            title.setOnClickListener { onPassageClicked(binding.root, groupPosition, childPosition) }
            title.text = items[groupPosition].items[childPosition].title

            // The body is only shown when the passage has body text
            val bodyText = items[groupPosition].items[childPosition].body
            body.visibility = if (bodyText != null) View.VISIBLE else View.GONE
            // With a null body the old text is left in place, but the view is hidden.
            if (bodyText != null)
                body.text = bodyText
        }
    }
}

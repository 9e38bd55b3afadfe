/*
 * Expandable list whose groups come from setItems and whose child rows are WhichResourcesListItem
 * values. createView stores a WhichResourcesViewHolder in the row's tag, and bindView reads it
 * back on every bind, including recycled rows. Selector items show their text and open a selector
 * list on tap. Search filter items show a checkmark when equal to selectedWhichResource, and a tap
 * records the new selection and reports it through itemSelected.
 */
package com.solvolio.commonlogos.search.whichresources

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.databinding.SearchCheckedListItemBinding

class WhichResourcesExpandableListAdapter(context: Context, var selectedWhichResource: WhichResourcesListItem?, val itemSelected: (WhichResourcesListItem) -> Unit) : LogosExpandableListAdapter(context) {
    /**
     * setItems copies into this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val groupList: MutableList<WhichResourcesGroup> = mutableListOf()

    override fun getChildrenCount(groupPosition: Int) =  getGroup(groupPosition).items.size

    override fun getGroup(groupPosition: Int) = groupList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int) : WhichResourcesListItem {
        // Each group's items must be WhichResourcesListItem instances, or this cast throws
        // ClassCastException.
        return getGroup(groupPosition).items[childPosition] as WhichResourcesListItem
    }

    override fun getGroupLabel(groupPosition: Int): String? {
        return getGroup(groupPosition).name
    }

    override fun getGroupCount() = groupList.size

    /**
     * The groups are fully replaced, not merged, and notifyDataSetChanged makes the list query
     * counts and views again.
     */
    fun setItems(newFiltersList: List<WhichResourcesGroup>) {
        groupList.clear()
        groupList.addAll(newFiltersList)
        this.notifyDataSetChanged()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // convertView is reused when given, so a row may still carry the text, visibility and
        // listener of an earlier item until bindView overwrites them.
        var view = convertView
        if (view == null) {
            view = createView(parent)
        }
        bindView(view, getChild(groupPosition, childPosition))
        return view!!
    }

    private fun createView(parent: ViewGroup) : View  {
        val binding = SearchCheckedListItemBinding.inflate(layoutInflater, parent, false)
        // the view holder attaches itself to the root view as its tag
        WhichResourcesViewHolder(binding)
        val view: RelativeLayout = binding.root
        return view
    }

    private fun bindView(view: View, whichResource: WhichResourcesListItem) {
        // This works only for views built by createView, where the holder sets itself as the
        // root's tag.
        val holder: WhichResourcesViewHolder = view.tag as WhichResourcesViewHolder
        if (whichResource is WhichResourcesSelectorItem) {
            holder.showSelector(true)
            holder.selectorText.text = whichResource.name
            view.setOnClickListener { whichResource.showSelectorList() }
        } else if (whichResource is WhichResourcesSearchFilterItem) {
            holder.showSelector(false)
            holder.nameText.text = whichResource.name
            // Equality with the stored selection decides the checkmark, so a null selection shows
            // no checkmark on any row.
            holder.checkmark.visibility = if (whichResource == selectedWhichResource) View.VISIBLE else View.GONE
            view.setOnClickListener {
                // The field is updated before the callback, but other rows keep their old
                // checkmark until they are bound again.
                selectedWhichResource = whichResource
                itemSelected(whichResource)
            }
        }
    }
}

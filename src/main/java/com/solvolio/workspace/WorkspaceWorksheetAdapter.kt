/*
 * Holds an ordered list of worksheets for a fragment pager and creates one WorksheetFragment per
 * worksheet id on demand. Every mutation rebuilds the changes map from worksheet id to its new
 * position and then calls notifyDataSetChanged, which leads the pager to ask getItemPosition about
 * each live fragment. Fragments whose id is missing from the map get POSITION_NONE and are
 * dropped. setPrimaryItem keeps currentItem pointing at the fragment the pager shows.
 */
package com.solvolio.workspace

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.solvolio.commonlogos.view.MovableFragmentStatePagerAdapter
import com.solvolio.workspace.model.Worksheet

import java.util.ArrayList
import java.util.LinkedHashMap

class WorkspaceWorksheetAdapter(childFragmentManager: FragmentManager) : MovableFragmentStatePagerAdapter(childFragmentManager) {

    private val items = ArrayList<Worksheet>()
    /**
     * Rebuilt from scratch on every mutation, so it only describes the latest change; insertion
     * order follows list order.
     */
    private val changes = LinkedHashMap<String, Int>()

    var currentItem: WorksheetFragment? = null

    fun setItems(items: List<Worksheet>) {
        this.items.clear()
        this.changes.clear()

        // Every id maps to its new index and ids absent from the new list fall to POSITION_NONE;
        // if two worksheets share an id, the later index wins.
        items.forEachIndexed { idx, worksheet ->
            this.items.add(worksheet)
            changes[worksheet.id] = idx
        }
        notifyDataSetChanged()
    }

    /**
     * Example: [a,b,c] with addItem(1,x) becomes [a,x,b,c], giving a→-1, x→1, b→2, c→3.
     */
    fun addItem(index: Int, worksheet: Worksheet) {
        items.add(index, worksheet)

        changes.clear()

        // Items before the index keep their position (-1 is POSITION_UNCHANGED)
        for (i in 0 until index) {
            changes[items[i].id] = -1
        }

        // Map the positions of the items from the index on
        for (i in index until items.size) {
            changes[items[i].id] = i
        }

        notifyDataSetChanged()
    }

    /**
     * Example: [a,b,c] with removeItem(1) becomes [a,c], giving a→-1 and c→1; b is no longer
     * mapped, so its fragment gets POSITION_NONE.
     */
    fun removeItem(index: Int) {
        items.removeAt(index)

        changes.clear()

        // Items before the index keep their position (-1 is POSITION_UNCHANGED)
        for (i in 0 until index) {
            changes[items[i].id] = -1
        }

        // Map the positions of the items from the index on
        for (i in index until items.size) {
            changes[items[i].id] = i
        }

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
        super.setPrimaryItem(container, position, fragment)
        currentItem = fragment as? WorksheetFragment
    }

    override fun getItemPosition(obj: Any): Int {
        // The hard cast throws ClassCastException for any other object type.
        val fragment = obj as WorksheetFragment
        val position = changes[fragment.worksheetId]
        return position ?: POSITION_NONE
    }

    /**
     * The worksheet id is the same key used in changes, so a fragment's identity follows its
     * worksheet across moves.
     */
    override fun getItemId(position: Int): String {
        return items[position].id
    }

    override fun getItem(position: Int): Fragment {
        val item = items[position]
        return WorksheetFragment.newInstance(item.id)
    }
}

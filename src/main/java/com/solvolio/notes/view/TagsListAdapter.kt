package com.solvolio.notes.view

import android.content.Context
import com.solvolio.architecture.facetfilter.view.BaseFacetExpandableListAdapter
import com.solvolio.notes.model.NoteTagCount
import com.lansavio.notesapi.v1.models.NoteTagDto

/**
 * Each group key comes from filterValue(). letterGroupings must always hold exactly the keys of
 * tagsMap, sorted, because the group count comes from tagsMap while positions are looked up in
 * letterGroupings.
 */
class TagsListAdapter(context: Context) : BaseFacetExpandableListAdapter(context) {

    private var tagsMap: MutableMap<String, MutableList<NoteTagCount>> = mutableMapOf()
    private var allTagsMap: MutableMap<String, MutableList<NoteTagCount>> = mutableMapOf()
    /**
     * This holds the map from before the current search and is null while no search is active. It
     * lets every keystroke filter the full set rather than the previous, narrower result.
     */
    private var tagsMapCopy: MutableMap<String, MutableList<NoteTagCount>>? = null
    private var letterGroupings: MutableList<String> = mutableListOf()

    override fun getGroup(groupPosition: Int) = letterGroupings[groupPosition]

    /**
     * The id is the character code of the key's first character.
     */
    override fun getGroupId(groupPosition: Int) = getGroup(groupPosition).first().code.toLong()

    override fun getGroupSize(groupPosition: Int) = tagsMap[getGroup(groupPosition)]?.size ?: 0

    /**
     * This relies on letterGroupings and tagsMap sharing keys. A position without a matching map
     * entry throws.
     */
    override fun getChild(groupPosition: Int, childPosition: Int) = tagsMap[getGroup(groupPosition)]!![childPosition]

    override fun getGroupLabel(groupPosition: Int) = getGroup(groupPosition)

    override fun getFacetCount(groupPosition: Int, childPosition: Int) = getChild(groupPosition, childPosition).let {
        FacetCount(it.noteTagDto.plain.text, it.tagCount)
    }

    override fun getGroupCount() = tagsMap.size

    private fun clearItems() {
        tagsMap.clear()
        letterGroupings.clear()
    }

    fun setItems(newTagsList: List<NoteTagCount>) {
        // Sorting before grouping keeps every group's list in sortValue order, because groupByTo
        // preserves iteration order.
        tagsMap = newTagsList.sortedBy { it.sortValue() }.groupByTo(mutableMapOf()) { it.filterValue() }
        letterGroupings = tagsMap.keys.sortedBy { it }.toMutableList()
        notifyDataSetChanged()
    }

    fun setAllItems(tagsList: List<NoteTagCount>) {
        allTagsMap = tagsList.sortedBy { it.sortValue() }.groupByTo(mutableMapOf()) { it.filterValue() }
    }

    fun searchTextFilter(searchText: String) {
        if (searchText.isBlank()) {
            clearItems()
            // This restores the pre-search map. If no search was active, the list ends up empty.
            tagsMap = tagsMapCopy ?: mutableMapOf()
            tagsMapCopy = null
            letterGroupings = tagsMap.keys.sortedBy { it }.toMutableList()
            notifyDataSetChanged()
        } else {
            if (tagsMapCopy == null) {
                // This captures tagsMap only on the first non-blank search. For example, typing
                // "ap" and then "a" still filters the full set. setItems then replaces tagsMap, so
                // this reference keeps the old map.
                tagsMapCopy = tagsMap
            }
            val filteredTagsList: MutableList<NoteTagCount> = mutableListOf()
            tagsMapCopy?.values?.forEach { list ->
                list.forEach { item ->
                    item.noteTagDto.plain.text.let { if (it.startsWith(searchText, true)) {
                        filteredTagsList.add(item)
                    } }

                }
            }

            setItems(filteredTagsList)
        }
    }

    /**
     * allTagsMap is always updated. tagsMap and letterGroupings change only when showItem is true.
     * An active search's cache is kept in step so clearing the search still shows the new tag.
     */
    fun addItem(noteTag: NoteTagDto, showItem: Boolean) {
        val newTagCount = NoteTagCount(noteTag, 0)
        val filterValue = newTagCount.filterValue()

        if (allTagsMap.containsKey(filterValue)) {
            //if an item starting with this letter already exists...
            val allTagsFilterList = allTagsMap[filterValue]!!
            val existing = allTagsFilterList.firstOrNull { it.noteTagDto.plain.text == noteTag.plain.text }
            if (existing != null) { //this tag is already known
                if (tagsMap.containsKey(filterValue)) { //if an item listed in the search results is starting with this letter...
                    val displayedItems = tagsMap[filterValue]!!.toMutableList()
                    displayedItems.add(existing)
                    if (displayedItems.size > 1) displayedItems.sortBy { it.sortValue() }
                    //update the list in the search results
                    if (showItem) {
                        tagsMap[filterValue] = displayedItems
                    }
                    //update the last search cache
                    updateTagsMapCopy(filterValue, existing)
                }
                else {
                    //this is a new letter entry, add it to the search results
                    if (showItem) {
                        letterGroupings.add(filterValue)
                        letterGroupings.sort()
                        tagsMap[filterValue] = mutableListOf(existing)
                    }
                    //update the last search cache
                    updateTagsMapCopy(filterValue, existing)
                }
            } else { //this is a new tag
                //first update the tags list for this search
                var tagsForSearch : MutableList<NoteTagCount> = mutableListOf()
                if (tagsMap.containsKey(filterValue)) { //if an item listed in the search results is starting with this letter...
                    tagsForSearch = tagsMap[filterValue]!!.toMutableList() //retrieve the list of tag items for this search
                }
                allTagsFilterList.add(newTagCount)
                // This group is sorted by plain text rather than by sortValue().
                if (allTagsFilterList.size > 1) allTagsFilterList.sortBy { it.noteTagDto.plain.text }
                tagsForSearch.add(newTagCount)
                if (tagsForSearch.size > 1) tagsForSearch.sortBy { it.noteTagDto.plain.text }
                allTagsMap[filterValue] = allTagsFilterList //store the updated list in the all tags map
                if (showItem) {
                    if (!letterGroupings.contains(filterValue)) { //this is a new letter entry
                        letterGroupings.add(filterValue)
                        letterGroupings.sort()
                    }
                    tagsMap[filterValue] = tagsForSearch //update the tags map with the new list that contains the new tag
                }
                updateTagsMapCopy(filterValue, newTagCount)
            }
        } else { //this is a new letter entry
            allTagsMap[filterValue] = mutableListOf(newTagCount) //add it to the all tags map
            if (showItem) {
                letterGroupings.add(filterValue) //add the letter to the display list
                letterGroupings.sort()
                tagsMap[filterValue] = mutableListOf(newTagCount) //add the tag to the display list
            }
            tagsMapCopy?.put(filterValue, mutableListOf(newTagCount)) //add the tag to the cache
        }
        notifyDataSetChanged()
    }

    /**
     * This does nothing unless the tag's group is currently displayed. Every entry with the same
     * plain text is removed.
     */
    fun removeTag(noteTag: NoteTagCount) {
        val filterValue = noteTag.filterValue()
        val tagList = tagsMap[filterValue]
        if (tagList != null) {
            val filteredList = tagList.filter { it.noteTagDto.plain.text != noteTag.noteTagDto.plain.text }.toMutableList()
            if (filteredList.isEmpty()) {
                tagsMap.remove(filterValue)
                letterGroupings.remove(filterValue)
                val tagListCopy = tagsMapCopy?.get(filterValue)
                val copyFilteredList =
                    tagsMapCopy?.let {
                        if (tagListCopy != null) {
                            tagListCopy.filter { it.noteTagDto.plain.text != noteTag.noteTagDto.plain.text }
                        } else emptyList()
                    } ?: emptyList()

                if (copyFilteredList.isEmpty())  tagsMapCopy?.remove(filterValue)
                else tagsMapCopy?.put(filterValue, copyFilteredList.toMutableList())
            }
            else {
                tagsMap[filterValue] = filteredList
                // The cached group is filtered separately from the displayed list.
                tagsMapCopy?.get(filterValue)?.removeAll { it.noteTagDto.plain.text == noteTag.noteTagDto.plain.text }
            }

            notifyDataSetChanged()
        }
    }

    private fun updateTagsMapCopy(key: String, noteTagCount: NoteTagCount) {
        val tagsMapCopyList = tagsMapCopy?.get(key) ?: mutableListOf()
        tagsMapCopyList.add(noteTagCount)
        if (tagsMapCopyList.size > 1) tagsMapCopyList.sortBy { it.sortValue() }
        tagsMapCopy?.put(key, tagsMapCopyList)
    }
}

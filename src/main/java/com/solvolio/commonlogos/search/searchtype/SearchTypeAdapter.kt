/*
 * Shows a fixed two-row list of search types, basic then Bible, each with its localized name and a
 * description. A checkmark appears on the row whose type equals selectedSearchType. Tapping a row
 * passes that row's type to itemSelected, and the adapter does not change selectedSearchType
 * itself.
 */
package com.solvolio.commonlogos.search.searchtype

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.SearchTypeListItemBinding
import com.solvolio.digitallibrary.search.SearchType

class SearchTypeAdapter(
    var selectedSearchType: SearchType,
    val itemSelected: (SearchType) -> Unit
) : RecyclerView.Adapter<SearchTypeAdapter.ViewHolder>() {

    /**
     * The order of this list fixes the row positions: position 0 is BASIC and position 1 is BIBLE.
     */
    private val searchTypeList = listOf(SearchType.BASIC, SearchType.BIBLE)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = SearchTypeListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(searchTypeList[position])
    }

    override fun getItemCount() = searchTypeList.size

    inner class ViewHolder(val binding: SearchTypeListItemBinding): RecyclerView.ViewHolder(binding.root) {
        private val searchTypeText: TextView = binding.searchType
        private val descriptionText: TextView = binding.description
        private val checkmark: ImageView = binding.checkmark

        init {
            binding.root.tag = this
        }

        fun bind(searchType: SearchType) {
            searchTypeText.text = searchType.localized
            // Any type other than BIBLE gets the basic description.
            descriptionText.text = getString(if (searchType == SearchType.BIBLE) R.string.search_type_bible_description else R.string.search_type_basic_description)
            // The check is made only at bind time, so after selectedSearchType is reassigned the
            // rows need a rebind before the checkmark moves.
            checkmark.visibility = if (searchType == selectedSearchType) View.VISIBLE else View.GONE
            // The listener is replaced on every bind, so a recycled row reports the type it now
            // shows.
            binding.root.setOnClickListener { itemSelected(searchType) }
        }
    }
}

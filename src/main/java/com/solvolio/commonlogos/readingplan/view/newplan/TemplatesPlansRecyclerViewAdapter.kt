/*
 * Lists reading plan templates by title and calls onTemplateSelected with the template whose row
 * is tapped. Setting templates replaces the whole list and redraws every row.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.databinding.ReadingPlanSimpleListItemBinding
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

class TemplatesPlansRecyclerViewAdapter(
    val onTemplateSelected: (template: ReadingPlanTemplate) -> Unit
) : RecyclerView.Adapter<TemplatesPlansRecyclerViewAdapter.ItemViewHolder>() {
    var templates: List<ReadingPlanTemplate> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Stable ids let RecyclerView match rows across full redraws. getItemId must return the
        // same id for the same template.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ReadingPlanSimpleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return templates.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the title's hash code, so a template keeps its id across list
        // replacements as long as its title is unchanged.
        return templates[position].title.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(templates[position])
    }

    inner class ItemViewHolder(val binding: ReadingPlanSimpleListItemBinding): RecyclerView.ViewHolder(binding.root) {
        private val text = binding.text

        fun bind(template: ReadingPlanTemplate) {
            text.setText(template.title)

            // The listener is set on each bind, so a recycled row reports the template it now
            // shows rather than the earlier one.
            binding.root.setOnClickListener {
                onTemplateSelected(template)
            }
        }
    }
}

/*
 * Shows a list of media images, each paired with a reading, and reports taps on their share text.
 * addItems appends the images and their reading to two parallel lists and announces the inserted
 * range. onBindViewHolder hands the matching pair to ViewHolder.bind, which gets a preview URL
 * sized by width from the presenter, loads it with Glide and sets the row's title and share
 * action.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanMediaItemBinding
import com.solvolio.commonlogos.readingplan.presenter.SessionCompletePresenter
import com.solvolio.commonlogos.readingplan.viewinterface.IVerseOfTheDayShareClickListener
import com.solvolio.documents.contracts.readingplan.ReadingInfo

class SessionCompleteAdapter(val clickListener: IVerseOfTheDayShareClickListener,
                             private val presenter: SessionCompletePresenter, private var width: Int) :
    RecyclerView.Adapter<SessionCompleteAdapter.ViewHolder>() {

    /**
     * items and readings are parallel lists: readings[i] belongs to items[i], and onBindViewHolder
     * reads both at the same position, so they must stay the same length.
     */
    var items: MutableList<MediaItemDto> = ArrayList()
    var readings: MutableList<ReadingInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ReadingPlanMediaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], readings[position])
    }

    /**
     * Adds the image items and records the given reading once for each of them
     */
    fun addItems(mediaItems: List<MediaItemDto>, reading: ReadingInfo) {
        // The old size is where the new rows start, e.g. 3 existing items plus 2 new ones gives
        // notifyItemRangeInserted(3, 2).
        val itemCount = this.items.size

        this.items.addAll(mediaItems)
        // One copy of the reading per added image keeps readings aligned with items.
        for (i in mediaItems.indices) {
            this.readings.add(reading)
        }

        notifyItemRangeInserted(itemCount, mediaItems.size)
    }

    inner class ViewHolder(private val binding: ReadingPlanMediaItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        private val votdImageView = binding.votdImage
        private val textRangeView = binding.votdRangeText
        private val shareTextView = binding.votdShareText

        fun bind(mediaItem: MediaItemDto, reading: ReadingInfo) {
            // A null result means no preview exists, and the row falls back to the static
            // placeholder.
            val imageUrl = presenter.getPreviewImageUri(mediaItem, width);

            if (imageUrl != null) {
                // Drops the recycled row's previous image before Glide shows its placeholder.
                votdImageView.setImageResource(0);

                Glide.with(binding.root.context)
                    .asBitmap()
                    .load(imageUrl)
                    .placeholder(R.drawable.visual_copy_img_placeholder_16_9)
                    .into(votdImageView);
            } else {
                // Cancels any pending Glide load for this recycled view so it cannot later
                // overwrite the placeholder.
                Glide.with(binding.root.context).clear(votdImageView)
                votdImageView.setImageResource(R.drawable.visual_copy_img_placeholder_16_9)
            }

            textRangeView.text = reading.title

            // The listener is set again on every bind so it captures this row's item and reading,
            // not a recycled row's.
            shareTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    clickListener.onVerseOfTheDayShareClick(mediaItem, reading)
                }
            })
        }
    }
}

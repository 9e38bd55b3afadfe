/*
 * Shows media items as fixed-height image cells in a RecyclerView, with each preview URI supplied
 * by the presenter for the adapter's current width. addItems appends items and announces only the
 * new range, and clear empties the list. resize stores new cell dimensions and rebinds every cell,
 * but only when one of the dimensions changed. Binding loads the preview with Glide and passes
 * clicks to the click listener.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListItemClickListener
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaListPresenter

class MediaListAdapter(internal val clickListener: IMediaListItemClickListener, private val presenter: MediaListPresenter, private var width: Int, private var height: Int)
    : RecyclerView.Adapter<MediaListAdapter.ViewHolder>() {

    /**
     * Display order follows insertion order, because addItems always appends to the end.
     */
    var items: MutableList<MediaItemDto> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.visual_copy_media_collection_list_item_view, parent, false)
        // The cast expects the item layout's root to be a FrameLayout and throws
        // ClassCastException otherwise.
        val layout = view as FrameLayout
        val layoutParams = layout.layoutParams
        // Only the height is forced, and the width comes from the layout itself.
        layoutParams.height = height
        layout.layoutParams = layoutParams
        return ViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun addItems(mediaItems: List<MediaItemDto>) {
        val oldSize: Int = items.size
        items.addAll(mediaItems)
        // For example, with 10 items already present, adding 5 notifies positions 10 to 14.
        notifyItemRangeInserted(oldSize, mediaItems.size)
    }

    fun clear() {
        items.clear()
        // The whole data set is reported as changed because every previous position is now gone.
        notifyDataSetChanged()
    }

    fun resize(width: Int, height: Int) {
        // When neither dimension changes, nothing is rebound, which avoids reloading every image.
        if (this.width != width || this.height != height) {
            this.width = width
            this.height = height
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(private val containerView: ViewGroup) : RecyclerView.ViewHolder(containerView) {

        internal val imageView: ImageView = containerView.findViewById(R.id.item_image)

        fun bind(mediaItem: MediaItemDto) {
            // A null URI clears the recycled cell's image and click handler.
            val imageUri = presenter.getPreviewImageUri(mediaItem, width)
            if (imageUri != null) {
                // When the cell width differs from the adapter width, the cell's height is reset
                // to the adapter height, so cells bound after a resize pick up the new height.
                if (containerView.layoutParams.width != width) {
                    val layoutParams = containerView.layoutParams
                    layoutParams.height = height
                    containerView.layoutParams = layoutParams
                }
                // This removes the image left in a recycled cell before the new load fills it.
                imageView.setImageResource(0)
                Glide.with(containerView.context)
                    .asBitmap()
                    .load(imageUri)
                    .into(imageView)
                // The listener captures the item from this bind, so a recycled cell reports the
                // item it shows now.
                imageView.setOnClickListener {
                    clickListener.onMediaItemClick(mediaItem)
                }
            } else {
                // Clearing cancels any pending Glide request for this view, so a late result from
                // an earlier item cannot land in it.
                Glide.with(containerView.context).clear(imageView)
                imageView.setImageResource(0)
                imageView.setOnClickListener(null)
            }
        }
    }
}

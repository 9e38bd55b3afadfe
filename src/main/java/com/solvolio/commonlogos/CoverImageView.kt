package com.solvolio.commonlogos

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceUrlUtility
import com.solvolio.utility.android.ContextUtility

/**
 * Shows the cover of a resource, loaded in the background from its cover image URL (the large cover
 * or the thumbnail), or an image of the app's own.
 */
class CoverImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var useLargeCoverSize = true

    fun setUseLargeCoverSize(useLargeCoverSize: Boolean) {
        this.useLargeCoverSize = useLargeCoverSize
    }

    /**
     * Clears the view, then loads the resource's cover into it (a null info leaves it empty).
     */
    fun setResourceAsync(info: IResourceInfo?) {
        Glide.with(this).clear(this)
        setImageDrawable(null)
        info?.let { setResource(it) }
    }

    /**
     * Loads the resource's cover into the view; what the view shows stays until the cover is there.
     */
    fun setResource(info: IResourceInfo) {
        clearColorFilter()
        val url = if (useLargeCoverSize) {
            ResourceUrlUtility.getCoverImageUrl(info.resourceId)
        } else {
            ResourceUrlUtility.getCoverImageThumbnailUrl(info.resourceId)
        }
        if (url.isNotEmpty()) {
            Glide.with(this).load(url).into(this)
        }
    }

    /**
     * Shows the drawable, tinted with the theme's text colour when applyColorFilter.
     */
    fun setResource(@DrawableRes imageResourceId: Int, applyColorFilter: Boolean) {
        Glide.with(this).clear(this)
        setImageResource(imageResourceId)
        if (applyColorFilter) {
            setColorFilter(ContextUtility.obtainStyledColorAttribute(context, android.R.attr.textColorPrimary))
        } else {
            clearColorFilter()
        }
    }
}

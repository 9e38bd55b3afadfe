package com.solvolio.commonlogos.homepage.view.cardview

import android.view.View
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.ResourceFieldSet

/**
 * Shows (VISIBLE) or removes (GONE) each of the views.
 */
fun setVisible(visible: Boolean, vararg views: View) {
    val visibility = if (visible) View.VISIBLE else View.GONE
    for (view in views) {
        view.visibility = visibility
    }
}

/**
 * Shows the cover of the resource, if the library catalog knows it.
 */
fun loadResourceImage(resourceId: String, coverImageView: CoverImageView) {
    val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet.ALL_FIELDS) ?: return
    coverImageView.setResourceAsync(resourceInfo)
}

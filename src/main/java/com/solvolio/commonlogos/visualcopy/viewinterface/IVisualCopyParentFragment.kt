package com.solvolio.commonlogos.visualcopy.viewinterface

import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData

/**
 * The visual copy modal that hosts the media list and the media item pages.
 */
interface IVisualCopyParentFragment {
    var toolbar: Toolbar
    val data: VisualCopyData
    fun goBack()
    fun goToMediaItem()
    fun goToMediaList()
}

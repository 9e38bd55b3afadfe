package com.solvolio.workspace

import android.view.View
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.navigation.SearchAppCommand

/**
 * The workspace's search button: opens a search worksheet.
 */
object SearchButtonClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        TrackerUtility.sendEvent("Main Nav", "Search")
        SearchAppCommand().execute()
    }
}

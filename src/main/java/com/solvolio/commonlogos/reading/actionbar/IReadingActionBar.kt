package com.solvolio.commonlogos.reading.actionbar

import android.view.View

/**
 * The action bar above a reading pane: title, location subtitle, navigation icon and omnibox text entry.
 */
interface IReadingActionBar {
    fun setTitle(fullTitle: String?, shortTitle: String?)

    fun setSubtitle(subtitle: String?)

    fun setNavigationIcon(imageResourceId: Int, listener: View.OnClickListener)

    fun resetOmniBox()

    fun setActionBarEditTextListener(listener: IReadingActionBarEditTextListener?)
}

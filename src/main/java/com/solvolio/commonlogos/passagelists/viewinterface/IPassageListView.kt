/*
 * The passage list screen as PassageListPresenter drives it. The view reports taps back through
 * the item click listener and the presenter's public methods.
 */
package com.solvolio.commonlogos.passagelists.viewinterface

import android.content.DialogInterface
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter

interface IPassageListView {
    fun enterSelectMode(passageData: PassageData?)

    fun exitSelectMode()

    fun setSelectedCount(count: Int)

    fun showProgressBar(show: Boolean)

    /**
     * Null empties the list; the presenter passes null on close.
     */
    fun setAdapter(adapter: PassageListAdapter?)

    fun setDocumentTitle(title: String)

    fun setListMode(mode: PassageListPresenter.PassageListMode)

    fun showDownloadDialog(positiveListener: DialogInterface.OnClickListener)

    fun showMessagebar(title: CharSequence)

    fun showTranslationSelector(resourceId: String)

    /**
     * settings is the section settings string, and the index comes from WorkspaceManager for those
     * same settings.
     */
    fun goToScreen(worksheetIndex: Int, settings: String)

    fun setPassagesCount(count: String)

    fun setTranslationTitle(translation: String)
}

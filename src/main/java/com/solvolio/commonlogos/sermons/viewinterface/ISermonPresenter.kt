package com.solvolio.commonlogos.sermons.viewinterface

/**
 * The sermon presenter's screen: a progress bar and the sermon's HTML.
 */
interface ISermonPresenter {
    fun progressBarVisible(visible: Boolean)

    fun sermonContent(sermonHtml: String)
}

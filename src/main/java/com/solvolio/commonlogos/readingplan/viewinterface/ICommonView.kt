package com.solvolio.commonlogos.readingplan.viewinterface

/**
 * What every reading-plan screen can show: an error, and a busy indicator.
 */
interface ICommonView {
    fun showError(msg: String)

    fun progressBarVisible(visible: Boolean)
}

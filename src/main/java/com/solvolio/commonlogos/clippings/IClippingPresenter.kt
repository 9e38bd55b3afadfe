/*
 * Start and shutdown calls of a clippings presenter.
 */
package com.solvolio.commonlogos.clippings

interface IClippingPresenter {
    fun initialize()

    fun close()
}
